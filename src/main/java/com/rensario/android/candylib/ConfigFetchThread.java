/*
 * Fetches four integer settings from a server on a background thread and stores them on the
 * library. It sends an HTTP POST to a decoded address and strips line breaks from the reply. The
 * reply must then be exactly 17 characters: a five-character prefix that is checked against a
 * decoded constant, followed by four three-character numeric fields. The values are copied to
 * lib.configValue1 to configValue4 only when all four parse to nonzero numbers, so a bad or
 * partial reply leaves the earlier values in place. Network and parse errors are swallowed
 * silently.
 */
package com.rensario.android.candylib;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 設定値をサーバーから取得します。
 */
final class ConfigFetchThread extends Thread {
	/**
	 * ライブラリ。
	 */
	private MedalsManiaEGLib lib;

	/**
	 * コンストラクタ。
	 * @param lib ライブラリ
	 */
	ConfigFetchThread(MedalsManiaEGLib lib) {
		this.lib = lib;
	}

	/**
	 * スレッド処理。サーバー設定取得。
	 * @see java.lang.Thread#run()
	 */
	@Override
	public final void run() {
		int[] configs = new int[4];
		HttpClient hc = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(
				Score.xorDecode(new byte[]{}));
		HttpResponse response = null;
		try {
			response = hc.execute(httppost);
			ByteArrayOutputStream result = new ByteArrayOutputStream();
			response.getEntity().writeTo(result);
			if (response.getStatusLine().getStatusCode() == 200) {
				String str = result.toString().replace("\r", "") //$NON-NLS-1$ //$NON-NLS-2$
						.replace("\n", ""); //$NON-NLS-1$ //$NON-NLS-2$
				// Any other length is ignored. Example: a 17-character reply is cut at 0-5, 5-8,
				// 8-11, 11-14 and 14-17, so a field reading 045 parses to 45.
				if (str.length() == 17) {
					String s1 = str.substring(0, 5);
					String s2 = str.substring(5, 8);
					String s3 = str.substring(8, 11);
					String s4 = str.substring(11, 14);
					String s5 = str.substring(14, 17);
					String[] sp = { s1, s2, s3, s4, s5 };
					// Clearing first means a prefix mismatch leaves all four slots at zero, which
					// makes the check below skip the update.
					for (int i = 0; i < 4; i++) {
						configs[i] = 0;
					}
					if (s1.equals(Score
							.xorDecode(new byte[]{}))) {
						try {
							configs[0] = Integer.parseInt(sp[1]);
						} catch (Exception e1) {
							configs[0] = 0;
						}
						try {
							configs[1] = Integer.parseInt(sp[2]);
						} catch (Exception e1) {
							configs[1] = 0;
						}
						try {
							configs[2] = Integer.parseInt(sp[3]);
						} catch (Exception e1) {
							configs[2] = 0;
						}
						try {
							configs[3] = Integer.parseInt(sp[4]);
						} catch (Exception e1) {
							configs[3] = 0;
						}
					}
					// Zero doubles as the failure marker, so a real value of 000 in any field also
					// blocks the whole update.
					if (configs[0] != 0 &&
							configs[1] != 0 &&
							configs[2] != 0 &&
							configs[3] != 0) {
						lib.configValue1 = configs[0];
						lib.configValue2 = configs[1];
						lib.configValue3 = configs[2];
						lib.configValue4 = configs[3];
					}
				}
			}
		} catch (UnsupportedEncodingException e) {
		} catch (IOException e) {
		} catch (NumberFormatException e) {
		} finally {
			// This runs whatever the outcome, releasing the client's connections.
			hc.getConnectionManager().shutdown();
		}
	}
}
