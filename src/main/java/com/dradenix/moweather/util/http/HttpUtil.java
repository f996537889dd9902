/*
 * Runs blocking HTTP calls and packs each outcome into a RequestResult. The GET helpers can make a
 * request conditional with If-Modified-Since, and they either return the body as text or hand back
 * the content stream. The POST helpers send form fields, a JSON envelope or a multipart upload.
 * Each call builds a fresh client, checks the network state through CheckApnUtil, and on a WAP
 * network routes through the proxy that CheckApnUtil supplies. Only status 200 fills body or
 * stream; every other status leaves both null.
 */
package com.dradenix.moweather.util.http;

import com.dradenix.moweather.Gl;
import com.dradenix.moweather.network.BaseAsynClient;
import com.dradenix.moweather.util.CheckApnUtil;
import com.dradenix.moweather.util.Util;
import com.dradenix.moweather.util.log.MojiLog;
import com.dradenix.moweather.util.parser.XmlParser;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TimeZone;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public final class HttpUtil {

	private HttpUtil() {

	}

	/**
	 * Outcome of one request. statusCode is -1 when a GET helper gets no response, and stays 0
	 * when uploadFile fails before reading a status. body and stream are set only on 200, and the
	 * caller's download flag decides which of the two.
	 */
	public static class RequestResult {
		public String body;
		public InputStream stream;
		// see HttpStatus.java
		public int statusCode;
		public boolean notModified;
		public long lastModified;
		public int contentLength;

		/**
		 * Connection manager of the client that made a GET request, left on the result. Nothing in
		 * this class shuts it down.
		 */
		public ClientConnectionManager connectionManager;

		/**
		 * Formats epoch milliseconds as an HTTP date in GMT. The English locale keeps day and
		 * month names fixed whatever the device language is.
		 */
		public static String formatHttpDate(long time) {
			final String HTTP_DATE_PATTERN = "EEE, dd MMM yyyy HH:mm:ss 'GMT'";
			SimpleDateFormat sdf = new SimpleDateFormat(HTTP_DATE_PATTERN,
					Locale.ENGLISH);
			sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(time);
			Date date = c.getTime();
			return sdf.format(date);
		}

		public static long parseHttpDate(String value) {
			return HttpDateTime.parse(value);
		}
	}

	public static RequestResult requestPath(String website, String path)
			throws Exception {
		return requestPathWithOptions(website, path, 0, false, true);
	}
	
	public static RequestResult requestPathWithOptions(String website,
			String path, long lastModified, boolean isDownload,
			boolean isPersistent) throws Exception {
		String fullUrl = "";
		website = website.replaceAll("http://", "");
		if (path.startsWith("/")) {
			fullUrl = "http://" + website + path;
		} else {
			fullUrl = "http://" + website + "/" + path;
		}
		MojiLog.debug("HttpUtil", "fullUrl = " + fullUrl);
		RequestResult result = new RequestResult();

		HttpGet get = new HttpGet();

		// Only a positive lastModified makes the request conditional, so only then can a 304 reply
		// come back and be reported as notModified.
		if (lastModified > 0) {
			String headerValue = RequestResult.formatHttpDate(lastModified);
			get.addHeader("If-Modified-Since", headerValue);
			get.addHeader("Accept-Encoding", "gzip,deflate");
			MojiLog.debug("HttpUtil", "requestResults(), If-Modified-Since: "
					+ headerValue);
		}
		DefaultHttpClient client = new DefaultHttpClient();
		result.connectionManager = client.getConnectionManager();
		// Connect timeout is 10 s and socket read timeout is 20 s, both given in milliseconds.
		client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
		client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 20000);
		HttpResponse res = null;
		boolean useWap = CheckApnUtil.isWap(Gl.getContext());
		if(!useWap){
			get.setURI(new URI(fullUrl));
			get.addHeader("Accept-Encoding", "gzip,deflate");
			res = client.execute(get);
		}else{
			MojiLog.debug("HttpUtil", "isUsingWap");
			// In WAP mode the URI holds only the path. The target host is passed separately on
			// port 80, and the connection goes through the proxy from CheckApnUtil.
			get.setURI(new URI(path));
			HttpHost proxy = new HttpHost(website, 80, "http");
			client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,CheckApnUtil.getWapProxy());
			res =client.execute(proxy, get);
		}
		
		int statusCode = -1;
		if (res != null) {
			statusCode = res.getStatusLine().getStatusCode();
		}
		
		MojiLog.debug("HttpUtil", "statusCode: " + statusCode);
		result.statusCode = statusCode;

		if (statusCode == 200) {
			// With isDownload the content stream is returned unread, and the caller reads and
			// closes it. Otherwise the whole body is read into text here.
			if (isDownload) {
				result.stream = AndroidHttpClient.getContentStream(res.getEntity());

			} else {
				result.body = readStream(AndroidHttpClient.getContentStream(res.getEntity()));
				MojiLog.debug("HttpUtil", "result.mEntity==" + result.body);

				if (isWmlPage(result.body)) {
					// Passing isPersistent false on the repeat call stops redirects after one hop.
					if (isPersistent) {
						MojiLog.warn("HttpUtil", "使用wap跳转，重新请求");
						String goUrl = XmlParser.getInstance().parseGoLink(
								result.body);
						goUrl = goUrl.replaceAll("http://", "");
						String websiteNew = goUrl.split("/")[0];
						String pathNew = goUrl.replace(goUrl.split("/")[0], "");
						return requestPathWithOptions(websiteNew, pathNew,
								lastModified, isDownload, false);
					}
				}
			}
			Header contentHeader = res.getFirstHeader("Content-Length");
			if (contentHeader != null) {
				String length = contentHeader.getValue();
				// Integer.parseInt throws on a non-numeric header, and that exception leaves this
				// method.
				result.contentLength = Integer.parseInt(length);
			}
			Header lastModifiedHeader = res.getFirstHeader("Last-Modified");
			if (lastModifiedHeader != null) {
				MojiLog.debug("HttpUtil", "requestResults(), Last-Modified: "
						+ lastModifiedHeader.getValue());
				// Parsed by HttpDateTime.parse. A caller can pass this value back as lastModified
				// to make its next request conditional.
				result.lastModified = RequestResult
						.parseHttpDate(lastModifiedHeader.getValue());
			}
		} else if (statusCode == HttpStatus.SC_NOT_MODIFIED) {
			result.notModified = true;
		} else {
			MojiLog.debug("HttpUtil", "statusCode = " + statusCode);
		}
		return result;
	}

	/**
	 * Same flow as requestPathWithOptions, but for a ready-made absolute URL. In WAP mode the full
	 * URL goes through the proxy instead of being split into host and path, and a WML page is
	 * returned as the body without being followed.
	 */
	public static RequestResult requestFullUrl(String fullUrl,
			long lastModified, boolean isDownload) throws Exception {
		MojiLog.debug("HttpUtil", "fullUrl = " + fullUrl);
		RequestResult result = new RequestResult();
		HttpGet get = new HttpGet();

		if (lastModified > 0) {
			String headerValue = RequestResult.formatHttpDate(lastModified);
			get.addHeader("If-Modified-Since", headerValue);
			get.addHeader("Accept-Encoding", "gzip,deflate");
			MojiLog.debug("HttpUtil", "requestResults(), If-Modified-Since: "
					+ headerValue);
		}
		DefaultHttpClient client = new DefaultHttpClient();
		result.connectionManager = client.getConnectionManager();
		client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
		client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 20000);
		HttpResponse res = null;
		boolean useWap = CheckApnUtil.isWap(Gl.getContext());
		if(!useWap){
			get.setURI(new URI(fullUrl));
			get.addHeader("Accept-Encoding", "gzip,deflate");
			res = client.execute(get);
		}else{
			MojiLog.debug("HttpUtil", "isUsingWap");
			get.setURI(new URI(fullUrl));
			client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,CheckApnUtil.getWapProxy());
			res = client.execute(get);
		}
		int statusCode = -1;
		if (res != null) {
			statusCode = res.getStatusLine().getStatusCode();
		}

		MojiLog.debug("HttpUtil", "statusCode: " + statusCode);
		result.statusCode = statusCode;

		if (statusCode == 200) {
			if (isDownload) {
				result.stream = AndroidHttpClient.getContentStream(res.getEntity());

			} else {
				result.body = readStream( AndroidHttpClient.getContentStream(res.getEntity()));;
				MojiLog.debug("HttpUtil", "result.mEntity==" + result.body);
			}
			Header contentHeader = res.getFirstHeader("Content-Length");
			if (contentHeader != null) {
				String length = contentHeader.getValue();
				result.contentLength = Integer.parseInt(length);
			}
			Header lastModifiedHeader = res.getFirstHeader("Last-Modified");
			if (lastModifiedHeader != null) {
				MojiLog.debug("HttpUtil", "requestResults(), Last-Modified: "
						+ lastModifiedHeader.getValue());
				result.lastModified = RequestResult
						.parseHttpDate(lastModifiedHeader.getValue());
			}
		} else if (statusCode == HttpStatus.SC_NOT_MODIFIED) {
			result.notModified = true;
		} else {
			MojiLog.debug("HttpUtil", "statusCode = " + statusCode);
		}
		return result;
	}

	/**
	 * A page counts as WML only when both the opening and the closing wml tags appear. A null body
	 * is not WML.
	 */
	private static boolean isWmlPage(String body) {
		if (body != null && body.contains("<wml>") && body.contains("</wml>")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Reads the stream line by line with the platform default charset and ends every line with
	 * CRLF. The original line endings are therefore replaced, and non-empty text always ends with
	 * CRLF. The stream must be non-null and is always closed. An IOException while reading is
	 * printed, and the text read so far is returned.
	 */
	public static String readStream(InputStream is) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder stringBuilder = new StringBuilder();
		String line;
		try {
			while ((line = reader.readLine()) != null) {
				stringBuilder.append(line + "\r\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return stringBuilder.toString();
	}

	/**
	 * url缩短
	 * 
	 * @param web
	 * @param url
	 * @return
	 * @throws Exception
	 */
	public static RequestResult shortenUrl(String web, String url)
			throws Exception {
		return shortenUrlWithOptions(web, url, 0, false, true);
	}

	/**
	 * url缩短
	 * 
	 * @param web
	 * @param url
	 * @param lastModifiled
	 * @param isDownload
	 * @param isRetry
	 * @return
	 * @throws Exception
	 */
	public static RequestResult shortenUrlWithOptions(String web, String url,
			long lastModifiled, boolean isDownload, boolean isRetry)
			throws Exception {
		// Sends a GET to the URL-shortening endpoint through requestPath, with url encoded into
		// the url_long query parameter.
		return requestPath("http://api.t.sina.com.cn",
				"/short_url/shorten.xml?source=YOUR_APP_KEY&url_long="
						+ URLEncoder.encode(url));
	}

	/**
	 * 发送post请求
	 * 
	 * @param website
	 * @param params
	 * @return
	 * @throws Exception
	 */
	public static RequestResult postForm(String website,
			Map<String, String> params) throws Exception {
		HttpURLConnection connection = null;
		DataOutputStream outputStream = null;
		RequestResult result = new RequestResult();

		website = website.replaceAll("http://", "");

		String url = "http://" + website;
		try {
			URL staturl = new URL(url);
			MojiLog.debug("HttpUtil", "staturl = " + staturl.toString());
			
			if(CheckApnUtil.isWap(Gl.getContext())){
				// On WAP, the connection goes through the platform's default proxy host and port.
				Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(android.net.Proxy.getDefaultHost(),android.net.Proxy.getDefaultPort()));
				connection = (HttpURLConnection) staturl.openConnection(proxy);
			}else{
				connection = (HttpURLConnection) staturl.openConnection();
			}
			// Allow Inputs & Outputs
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setUseCaches(false);

			// Enable POST method
			connection.setRequestMethod("POST");

			connection.setConnectTimeout(3000);
			connection.setRequestProperty("Connection", "Keep-Alive");
			connection.setRequestProperty("Charset", "UTF-8");
			connection.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			// Builds "&k1=v1&k2=v2" in map iteration order, with a leading ampersand. Keys and
			// values are written as given, so they must already be form-encoded. An empty map
			// sends an empty body.
			StringBuilder strBuilder = new StringBuilder();
			for (Entry<String, String> entry : params.entrySet()) {
				strBuilder.append("&" + entry.getKey() + "=");
				strBuilder.append(entry.getValue());
			}
			outputStream = new DataOutputStream(connection.getOutputStream());
			// getBytes uses the platform default charset, whatever the Charset header above says.
			outputStream.write(strBuilder.toString().getBytes());
			outputStream.flush();
			int responseCode = connection.getResponseCode();
			MojiLog.debug("HttpUtil", "response code = " + responseCode);
			MojiLog.debug("HttpUtil", "response url = "
					+ connection.getURL().toString());
			result.statusCode = connection.getResponseCode();
			if (connection.getResponseCode() == 200) {
				InputStream inputStream = connection.getInputStream();
				result.body = readStream(inputStream);
			}
			MojiLog.debug("HttpUtil", "result.mEntity = " + result.body);
		} catch (Exception e) {
			MojiLog.error("HttpUtil", "Post Error: ", e);
			throw e;
		} finally {
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException ex) {
				}
			}
			if (connection != null) {
				connection.disconnect();
			}
		}

		return result;
	}

	/**
	 * Connect timeout in seconds, depending on the current network.
	 * 
	 * @return
	 */
	private static int getTimeoutSeconds() {
		// The default is 5 s, or 3 s on Wi-Fi. A network that Util.isFastNetwork rejects gets 10
		// s, or 5 s when CheckApnUtil reports type 14. This check runs last, so slow Wi-Fi gets 10
		// s, not 3. If probing fails, the value reached so far is kept.
		int timeOutSeconds = 5;
		try {
			if (Util.isWifi()) {
				timeOutSeconds = 3;
			}
			if (!Util.isFastNetwork()) {
				timeOutSeconds = 10;
				if (CheckApnUtil.getNetworkType(Gl.getContext()) == 14) {
					timeOutSeconds = 5;
				}
			}
		} catch (Exception ex) {
			MojiLog.logException("HttpUtil", ex);
		}
		return timeOutSeconds;
	}
	
	/**
	 * Sends params as UTF-8 JSON inside the envelope {"common": buildCommonParams(), "params":
	 * params}. On 200 the unread entity stream is returned, and the caller reads and closes it.
	 * The connect timeout comes from getTimeoutSeconds, the read timeout is 20 s, and the elapsed
	 * time is logged.
	 */
	public static RequestResult postJson(String website, JSONObject params)
			throws Exception {
		Long start=System.currentTimeMillis();
		RequestResult result = new RequestResult();

		String url = "http://" + website.replaceAll("http://", "");
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost post = new HttpPost(url);
		boolean useWap=CheckApnUtil.isWap(Gl.getContext());
		if(useWap){
			MojiLog.debug("HttpUtil", "isUsingWap");
			httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,CheckApnUtil.getWapProxy());
		}
		httpClient.getParams().setParameter(
				CoreConnectionPNames.CONNECTION_TIMEOUT, 1000 * getTimeoutSeconds());
		httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
				20000);
		post.addHeader("Content-Type", "application/json");
		JSONObject jsonObject = new JSONObject();
		JSONObject commonParams = BaseAsynClient.buildCommonParams();
		jsonObject.put("common", commonParams);
		jsonObject.put("params", params);
		MojiLog.debug("HttpUtil", "website = " + website + ";jsonObject = "
				+ jsonObject);
		StringEntity entity = new StringEntity(jsonObject.toString(), "UTF-8");
		entity.setContentType("application/json");
		post.setEntity(entity);
		HttpResponse response = httpClient.execute(post);
		int responseStatus = response.getStatusLine().getStatusCode();
		result.statusCode = response.getStatusLine().getStatusCode();
		if (responseStatus == 200) {
			result.stream = response.getEntity().getContent();
		}
		Long finish= System.currentTimeMillis();
		MojiLog.debug("ttt", "update weather time = " + (finish-start));
		return result;
	}

	/**
	 * 上传文件
	 * 
	 * @param website
	 * @param params
	 * @param multipartContent
	 * @param file
	 * @return
	 * @throws Exception
	 */
	public static RequestResult uploadFile(String website,
			Map<String, String> params, CustomMultiPartEntity multipartContent,
			File file) throws Exception {
		// Failures are logged and swallowed here. The result then keeps statusCode 0 and a null
		// body, and no exception reaches the caller.
		RequestResult result = new RequestResult();
		try {
			HttpClient httpClient = new DefaultHttpClient();
			httpClient.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);
			httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
					20000);
			BasicHttpContext localContext = new BasicHttpContext();
			MojiLog.debug("HttpUtil", "fullUrl = " + "http://" + website);
			HttpPost httpPost = new HttpPost("http://" + website);
			// Parts are added to the caller's entity: first the file under the name statfile, then
			// each parameter as a UTF-8 text part. An entity reused across calls therefore keeps
			// its earlier parts.
			multipartContent.addPart("statfile", new FileBody(file));
			for (Map.Entry<String, String> entry : params.entrySet()) {
				multipartContent.addPart(entry.getKey(),
						new StringBody(entry.getValue(), Charset
								.forName("UTF-8")));
			}
			httpPost.setEntity(multipartContent);
			// Progress callbacks from CustomMultiPartEntity fire on this thread while execute
			// writes the body.
			HttpResponse response = httpClient.execute(httpPost, localContext);
			MojiLog.debug("HttpUtil", "response = "
					+ response.getStatusLine().getStatusCode());
			result.statusCode = response.getStatusLine().getStatusCode();
			if (result.statusCode == 200) {
				result.body = EntityUtils.toString(response.getEntity());
			}
		} catch (Exception e) {
			MojiLog.error("HttpUtil", "upload pic fail " + e.getMessage(), e);
		}
		return result;
	}
}
