package com.jb.networkprotector.function.netspeedprotect.service;
public class NetProtectService {
}
