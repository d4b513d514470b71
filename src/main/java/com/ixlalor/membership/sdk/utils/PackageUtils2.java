/*
 * Queries PackageManager about an installed package: its ApplicationInfo, its first signing
 * certificate as hex text, and whether its manifest requests a given permission. Lookup failures
 * are absorbed, so an unknown package gives null or false instead of an exception and callers must
 * check results. isOfficialSignature compares a string against one embedded certificate in the
 * same lowercase hex form that getPackageSignature returns, so the two can be chained.
 */
package com.ixlalor.membership.sdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;

public final class PackageUtils2 {

	/**
	 * Flags 0 asks for no extra data; an unknown package prints a trace and returns null.
	 */
	public static ApplicationInfo getApplicationInfo(Context context, String packageName) {
		PackageManager pm = context.getPackageManager();
		ApplicationInfo info = null;

		try {
			info = pm.getApplicationInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return info;
	}

	/**
	 * Only signatures[0] is used, so any further signers are ignored; toCharsString renders it as
	 * lowercase hex. Any exception, including an unknown package, gives null.
	 */
	public static String getPackageSignature(Context context, String packageName) {
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
			Signature[] signatures = packageInfo.signatures;
			if (signatures != null && signatures.length > 0) {
				return signatures[0].toCharsString();
			}
		} catch (Exception ignore) {

		}

		return null;
	}

	/**
	 * Reports what the manifest requests, not whether the permission is granted. Entries are
	 * matched exactly and case-sensitively; an unknown package or an empty list gives false.
	 */
	public static boolean hasRequestedPermission(Context context, String packageName, String queryPermission) {
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
			String[] requestedPermissions = packageInfo.requestedPermissions;
			if (requestedPermissions != null && requestedPermissions.length > 0) {
				for (String permission : requestedPermissions) {
					if (TextUtils.equals(permission, queryPermission)) {
						return true;
					}
				}
			}
		} catch (Exception ignore) {
		}
		return false;
	}

	/**
	 * Null or empty input is rejected before comparing; otherwise only an exact character match
	 * passes, so uppercase hex would fail.
	 */
	public static boolean isOfficialSignature(String sign) {
		if (TextUtils.isEmpty(sign)) {
			return false;
		}

		return TextUtils.equals(
				"308203e5308202cda003020102020900ca7f2ef3e2f1842e300d06092a864886f70d0101050500308188310b300906035504061302434e3112301006035504080c094775616e67646f6e673111300f06035504070c085368656e7a68656e3110300e060355040a0c074f6e65506c7573310b3009060355040b0c0253573110300e06035504030c074f6e65506c75733121301f06092a864886f70d01090116126f6e65706c7573406f6e65706c75732e636e301e170d3135303530373037323332335a170d3432303932323037323332335a308188310b300906035504061302434e3112301006035504080c094775616e67646f6e673111300f06035504070c085368656e7a68656e3110300e060355040a0c074f6e65506c7573310b3009060355040b0c0253573110300e06035504030c074f6e65506c75733121301f06092a864886f70d01090116126f6e65706c7573406f6e65706c75732e636e30820122300d06092a864886f70d01010105000382010f003082010a0282010100ce24d23c2044f698476fe8f79388fa901520142424b58d10a5656a27bf1fa5ca4e381d8bc5773f29271e892bf25b06357c0cab9a06a93beb3c9eced9928c938f2829fbc63bc045dcfac0660f747dfe325ed5a8c7b785ccca472bc51afa823c1c0d8dd088aa8ef3ead6053f0020fee55b6c450b0c90f9a19f8f60808d1e0eb24309216f39bccb58991c4c1656aed444a5a0652e84587ae44e7c60101190d8d0d92a37407fc6da5432a8f20fe6414cf0ce2257edf76a7d2eb34d0d31e183867b552030beaf8e6e7ade37668d87c2bd52b8c29d3d30437058a31003f3dbbe8943db602feb71c7af51388234a0ea713a9fdd17ebc89463ff1065ee970edd3969d4110203010001a350304e301d0603551d0e04160414e24ca18e47f2c07476f9d37ce0d85a9f2fdf4456301f0603551d23041830168014e24ca18e47f2c07476f9d37ce0d85a9f2fdf4456300c0603551d13040530030101ff300d06092a864886f70d01010505000382010100a682431bd6bd9d99dc267686842fe3e2d6979798ec565314dcbede7b921ba78e210e9682dc72c07c09b0882b65df2a366007f3e4a594d0a85d04644b8e0f3e13cf16f2e764716625fe8dcf93e3936d496a86d0cc4c0aa2f7d46d904eec834c604dd1c5ad2fd1ad599d6ab3375f36382303685edca5078e931977679a4f4c8a532294fd7dbc0c55ffb33e3aa064b628b8083def2ad60ba0abf8a777d69e38fe18bc2e4c63e94d05c2081b947b7caf919f272157ba90ea83a306fd2941c1d6380cc55abf7983125d4d60ac1463bdbf9baf41a6fef117b37d03d086cf754f4f3ef3b5cb054f5d2f26115b221818c785b3de1be552bb1decdf4f3d373bdd5022d150",
				sign);
	}

}
