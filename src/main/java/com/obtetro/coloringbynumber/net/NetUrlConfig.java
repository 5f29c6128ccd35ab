/*
 * Holds the fixed addresses the app fetches from: a CDN base, the tool config and discover JSON
 * files under it, and a service that returns the device's public IP.
 */
package com.obtetro.coloringbynumber.net;

public class NetUrlConfig {
    public static final String BASE_URL = "http://pbncdn.example/";

    //道具配置
    public static final String toolConfig = "http://pbncdn.example/paintbynumber/config/toolConfig.json";

    //发现页数据，也用来取服务器时间
    public static final String discoverUrl = "http://pbncdn.example/paintbynumber/discover.json";

    //本机公网ip
    public static final String ipUrl = "https://api.coloring.example/api/ip";
}
