package com.jb.networkprotector.manager;
public class AppBehaviors {
}
