package com.kk.dict.util;

/**
 * 网页里允许加载的 http 主机（按后缀比较），其余主机的请求得到空响应。
 */
public class HostFilter {
    // QQ 群页面自己的主机
    public static final String[] ALLOWED_HOSTS = {
            "sz.site.example"
    };
}
