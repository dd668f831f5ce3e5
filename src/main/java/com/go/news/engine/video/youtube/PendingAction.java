/*
 * Base class for an action that is set up now and run later through execute.
 */
package com.go.news.engine.video.youtube;

public abstract class PendingAction {
    public abstract void execute();
}
