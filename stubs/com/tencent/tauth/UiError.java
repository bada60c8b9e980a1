// Stand-in for the QQ SDK's UiError: the stand-in Tencent never fails, so none is ever made.
package com.tencent.tauth;

public class UiError {
}
