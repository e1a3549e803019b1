/*
 * Persists one UserEntity under the userInfo key by Java-serialising it and storing the bytes as a
 * Base64 string through UserInfoHelper; readUserVo reverses this. Each getInstance call returns a
 * new, stateless instance.
 */
package com.dratavia.module_common_business;

import com.dratavia.module_common_business.data.UserEntity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.apache.commons.codec.binary.Base64;

public class UserInfoManager {

    public static UserInfoManager getInstance() {
        return new UserInfoManager();
    }

    public void removeUserVo() {
        // Blanks the stored string rather than removing the key; readUserVo then gets no bytes and
        // returns null.
        UserInfoHelper.putString("userInfo", "");
    }

    public void saveUserVo(UserEntity userVo) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(userVo);
            // Base64 turns the binary stream into text that can be stored as a preference string.
            String oAuthBase64 = new String(Base64.encodeBase64(baos.toByteArray()));
            UserInfoHelper.putString("userInfo", oAuthBase64);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public UserEntity readUserVo() {
        // Stays null when nothing is stored or when decoding or deserialising fails; those errors
        // are only printed.
        UserEntity userVo = null;

        String productBase64 = UserInfoHelper.getString("userInfo");
        byte[] base64 = Base64.decodeBase64(productBase64.getBytes());
        ByteArrayInputStream bais = new ByteArrayInputStream(base64);

        try {
            ObjectInputStream bis = new ObjectInputStream(bais);
            try {
                userVo = (UserEntity) bis.readObject();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return userVo;
    }
}
