/*
 * Builds the body of the app logon message. The caller sets appUser and appPwd on the shared
 * singleton and then builds. The body is the 20-byte user followed by the 32-byte password. The
 * header and send logic come from Protocol, with sourceId APP_LOGON.
 */
package app.intercom.protocol;

import app.intercom.constant.ProtocolConstants;
import app.intercom.connect.Protocol;

import com.telvozo.cloud.intercom.utils.IntercomLogUtils;

import java.nio.ByteBuffer;

public class AppLogonProtocol extends Protocol {
    /**
     * Must be exactly 20 bytes, or buildBody refuses.
     */
    public byte[] appUser;

    /**
     * Must be exactly 32 bytes, or buildBody refuses.
     */
    public byte[] appPwd;

    private AppLogonProtocol() {
        super();
        sourceId = ProtocolConstants.APP_LOGON;
    }

    /**
     * 单例入口
     *
     * @return AppLogonProtocol
     */
    public static synchronized AppLogonProtocol getInstance() {
        return AppLogonProtocolHolder.instance;
    }

    /**
     * 构建body
     * <p>
     * appUser:字符串；【长度】 20字节
     * appPwd: 字符串；【长度】 32字节
     * </p>
     *
     * @return true 成功 false 失败
     */
    @Override
    public boolean buildBody() {
        // Lengths are checked exactly, not as maximums, so shorter values must be padded before
        // this is called.
        if (appUser == null || appUser.length != 20) {
            IntercomLogUtils.e("AppLogonProtocol", "field 'appUser' invalid.");
            return false;
        }

        if (appPwd == null || appPwd.length != 32) {
            IntercomLogUtils.e("AppLogonProtocol", "field 'appPwd' invalid.");
            return false;
        }

        // The buffer is 52 bytes, 20 + 32, so after both puts it is completely full and array()
        // returns just the body.
        ByteBuffer body = ByteBuffer.allocate(52);

        body.put(appUser);
        body.put(appPwd);

        // bodyBytes is replaced only on success, so a failed check leaves the earlier body in
        // place.
        bodyBytes = body.array();
        return true;
    }

    /**
     * 静态内部类,保证安全问题
     */
    private static class AppLogonProtocolHolder {
        public static final AppLogonProtocol instance = new AppLogonProtocol();
    }


}
