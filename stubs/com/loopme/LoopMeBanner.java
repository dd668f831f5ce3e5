// Stand-in for LoopMe's LoopMeBanner: only held as a type; no LoopMe ad is ever loaded.
package com.loopme;

public class LoopMeBanner {
}
