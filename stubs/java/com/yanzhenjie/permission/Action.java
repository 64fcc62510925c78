// Stand-in for the AndPermission library's callback type (the library is not served by Maven Central).
package com.yanzhenjie.permission;

public interface Action<T> {
    void onAction(T data);
}
