/*
 * Three stage constants, FETCH, RENDER and CLICK, whose ordinals follow declaration order.
 */
package unnamed;

public enum PipelineStage {
    FETCH,
    RENDER,
    CLICK
}
