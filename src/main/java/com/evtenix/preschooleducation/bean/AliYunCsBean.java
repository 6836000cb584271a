/*
 * Object storage access settings held as plain strings: endpoint, key pair, region, bucket and a
 * URL.
 */
package com.evtenix.preschooleducation.bean;

import java.io.Serializable;

/**
 * 阿里云 oss
 */
public class AliYunCsBean implements Serializable {
    public String endpoint;
    public String access_key_id;
    public String access_key_secret;
    public String region;
    public String bucket;
    public String url;
}
