// Stand-in for the maker's push SDK message bean: a package name and its priority.
package io.wecloud.message.bean;

public class a {

    public String a;
    public int c;
}
