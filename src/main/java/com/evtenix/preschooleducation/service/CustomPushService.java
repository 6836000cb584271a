package com.evtenix.preschooleducation.service;

import cn.jpush.android.service.JCommonService;

/**
 * 自定义推送服务
 */
public class CustomPushService extends JCommonService {
}
