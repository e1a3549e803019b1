// Stand-in for the QQ Connect SDK before 3.5 (com.tencent.tauth): not served here; sign-in is an outside
// service that needs the QQ app, so it never succeeds here. Called members only.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
