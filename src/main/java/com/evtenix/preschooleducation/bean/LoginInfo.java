/*
 * Login result that pairs a UserInfoBean with token info, which holds the token and its expiry
 * time.
 */
package com.evtenix.preschooleducation.bean;

import java.io.Serializable;

public class LoginInfo implements Serializable {
    public UserInfoBean userinfo;
    public TokenInfo tokeninfo;

    public class TokenInfo implements Serializable {
        public String token;
        public String expire_time;
    }
}
