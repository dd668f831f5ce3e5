package com.jb.networkprotector.function.onekeyboost.anim;
public class CommonCleanAnimView {
}
