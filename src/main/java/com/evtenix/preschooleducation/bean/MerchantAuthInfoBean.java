/*
 * Merchant verification record: identity and legal representative fields, licence and ID images,
 * the electronic contract, status and timing fields, the nature type and the credit rating.
 */
package com.evtenix.preschooleducation.bean;

import java.io.Serializable;

public class MerchantAuthInfoBean implements Serializable {
    public String id;
    public String merchant_id;
    /**
     * 企业名称、个人姓名
     */
    public String name;
    /**
     * 法定代表人名称
     */
    public String legal_name;
    /**
     * 法定代表人联系电话
     */
    public String legal_mobile;
    /**
     * 营业执照
     */
    public String business_license;
    /**
     * 身份证正面
     */
    public String id_front;
    /**
     * 身份证反面
     */
    public String id_back;
    /**
     * 电子合同
     */
    public String electronic_contract;
    public String create_time;

    public String business_license_type;

    /**
     * 审核状态
     */
    public String auth_status;
    /**
     * 主体性质类型
     */
    public int nature_type_id;
    /**
     * 信用评级
     */
    public int credit_rating;
    public String auth_time;
    /**
     * is_auth is a string, so callers compare it as text instead of as a boolean.
     */
    public String is_auth;
}
