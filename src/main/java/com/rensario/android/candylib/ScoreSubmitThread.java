/*
 * Posts the player name, encoded score, checksum and country code as a URL-encoded form on a
 * background thread, then records the server's reply on the given Score. A successful reply is
 * split by a decoded separator into a numeric resultCode and an optional resultText. Every failure
 * path sets resultCode to 2 and puts a reason in resultText. The values sent are read from static
 * fields of MedalsManiaEGLib when run starts, so they must be set before the thread starts.
 */
package com.rensario.android.candylib;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

final class ScoreSubmitThread extends Thread {
	/**
	 * スコア。
	 */
	private Score score;

	/**
	 * コンストラクタ。
	 * @param score スコア
	 */
	ScoreSubmitThread(Score score) {
		this.score = score;
	}

	/**
	 * 実行処理。
	 * @see java.lang.Thread#run()
	 */
	@Override
	public final void run() {
		HttpClient hc = new DefaultHttpClient();
		HttpPost hp = new HttpPost(
				Score.xorDecode(new byte[]{}));
		// The capacity of 1 is only a starting size; the list grows to hold all four parameters.
		List<NameValuePair> params = new ArrayList<NameValuePair>(1);
		params.add(new BasicNameValuePair(Score.xorDecode(new byte[]{}), MedalsManiaEGLib.playerName));
		params.add(new BasicNameValuePair(Score.xorDecode(new byte[]{}), MedalsManiaEGLib.encodedScore));
		params.add(new BasicNameValuePair(Score.xorDecode(new byte[]{}), MedalsManiaEGLib.encodedChecksum));
		// When countryMarker is 1, an asterisk is appended to the country code, so JP is sent as
		// JP*.
		if (MedalsManiaEGLib.countryMarker == 1) {
			params.add(new BasicNameValuePair(Score.xorDecode(new byte[]{}), Locale.getDefault().getCountry() + "*"));
		} else {
			params.add(new BasicNameValuePair(Score.xorDecode(new byte[]{}), Locale.getDefault().getCountry()));
		}
		try {
			hp.setEntity(new UrlEncodedFormEntity(params));
			HttpResponse response = hc.execute(hp);
			ByteArrayOutputStream result = new ByteArrayOutputStream();
			response.getEntity().writeTo(result);
			if (response.getStatusLine().getStatusCode() == 200) {
				String str = result.toString().replace("\r", "") //$NON-NLS-1$ //$NON-NLS-2$
						.replace("\n", ""); //$NON-NLS-1$ //$NON-NLS-2$
				// Once line breaks are removed, a reply shorter than two characters counts as a
				// data error.
				if (str.length() < 2) {
					score.resultCode = 2;
					score.resultText = "Data Error";
				} else {
					String[] rets = str.split(Score.xorDecode(new byte[]{}));
					score.resultText = ""; //$NON-NLS-1$
					if (rets.length > 0) {
						// A non-numeric first field throws NumberFormatException, which is caught
						// below and turned into code 2.
						score.resultCode = Integer.parseInt(rets[0]);
					}
					// Only the first two fields are used; resultText stays empty if the reply
					// holds no separator.
					if (rets.length > 1) {
						score.resultText = rets[1];
					}
				}
			} else {
				// A non-200 status stores the HTTP reason phrase as the result text.
				score.resultCode = 2;
				score.resultText = response.getStatusLine().getReasonPhrase();
			}
		} catch (UnsupportedEncodingException e) {
			score.resultCode = 2;
			score.resultText = e.getMessage();
		} catch (IOException e) {
			score.resultCode = 2;
			score.resultText = e.getMessage();
		} catch (NumberFormatException e) {
			score.resultCode = 2;
			score.resultText = e.getMessage();
		} finally {
			hc.getConnectionManager().shutdown();
		}
	}
}
