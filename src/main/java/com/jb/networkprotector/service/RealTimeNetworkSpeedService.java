package com.jb.networkprotector.service;
public class RealTimeNetworkSpeedService {
}
