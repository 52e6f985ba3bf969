package com.evdavan.sdk.ui.community;

import android.content.Context;
import android.text.TextUtils;

import com.evdavan.sdk.EvdavanSdkCore;
import com.evdavan.sdk.bean.Comment;
import com.evdavan.sdk.bean.Theme;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.http.util.EncodingUtils;

public final class ThreadPageBuilder {

	private Theme theme;
	private Context context;
	private String template;
	private EvdavanSdkCore bridge;

	/**
	 * If opening or reading the asset throws, the error is printed and template stays null.
	 */
	ThreadPageBuilder(Context context, Theme theme, EvdavanSdkCore bridge) {
		this.context = context;
		this.theme = theme;
		this.bridge = bridge;
		
		InputStream inputStream = null;
		try {
			inputStream = this.context.getAssets().open("forum/forumWebView.html");
			int lenght = 0;
			// The buffer is sized from available() and filled by a single read call, then decoded
			// as UTF-8.
			lenght = inputStream.available();
			byte[] buffer = new byte[lenght];
			inputStream.read(buffer);
			this.template = EncodingUtils.getString(buffer, "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Formats milliseconds since the epoch in the default time zone, with seconds.
	 */
	private static String formatTime(long time) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return format.format(new Date(time));
	}

	/**
	 * Null passes through unchanged; otherwise HTML special characters are escaped with
	 * TextUtils.htmlEncode.
	 */
	private static String htmlText(String s) {
		return s == null ? null : TextUtils.htmlEncode(s);
	}

	private static String encodeUrls(String s) {
		if (TextUtils.isEmpty(s))
			return "";
		
		String result = s;
		try {
			result = s.replaceAll("=http://", URLEncoder.encode("=http://", "utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * index offsets the link numbers; with index 10, the comment at i = 2 gets 12 in both links,
	 * while a reply gets -1 and 0 instead.
	 */
	public static String buildComments(List<Comment> list, int index) {
		StringBuilder sb = new StringBuilder();

		for (int i = 0; i < list.size(); i++) {
			String pattern = "<div class=\"reply\"><div class=\"title\" onclick=\"viewuserinfo('%d','%s');\"><div class=\"imgbox\"><a href=\"http://image"
					+ "index=%d"
					+ "\"><img src=\"%s\" onError=\"javascript:this.style.backgroundImage='url(file:///android_asset/images/sitestyle/tx.jpg)';\"/></a></div><div class=\"info\"><h2>"
					+ "%s"
					+ "</h2><p><span>"
					+ "%s"
					+ "</span></p></div><div class=\"floor\"><span>"
					+ "%s"
					+ "<sup>#</sup></span><a class=\"order\" href=\"http://reply"
					+ "index=%d"
					+ "\"></a></div></div><div class=\"con\" onclick=\"replybypid('58099199');\"><p>"
					+ "%s" + "</p></div></div>";
			// Strips the # inside the sup tag, the only # in the pattern, so the floor shows no
			// marker.
			pattern = pattern.replace("#", "");
			Comment comment = list.get(i);
			String author = htmlText(comment.getAuthor());
			String avatar = htmlText(comment.getAvatar());
			// Arguments fill, in order: author id, author, image index, avatar, author, time,
			// floor, reply index, message; the message goes in without htmlText, so its markup is
			// kept.
			if (comment.isReply()) {
				sb.append(String.format(pattern, comment.getAuthorId(),
						author, -1, avatar,
						author, formatTime(comment.getPostTime()),
						comment.getFloorNumber(), 0, comment.getMessage()));
			} else {
				sb.append(String.format(pattern, comment.getAuthorId(),
						author, (i + index), avatar,
						author, formatTime(comment.getPostTime()),
						comment.getFloorNumber(), (i + index),
						comment.getMessage()));
			}
		}

		// The URL rewrite runs once over the whole joined markup, not over each comment.
		return encodeUrls(sb.toString());
	}

	public final String buildPage(List<Comment> list, int maxPage) {
		// The page's comments are numbered from 0; this local name hides the context field.
		String context = buildComments(list, 0);
		String rs = 	template.replace("[WMDiscuzThreadName]", htmlText(theme.getTitle()))
						.replace("[WMDiscuzThreadMaxPage]", Integer.toString(maxPage))
						.replace("[WMDiscuzThreadJSPath]", bridge.getForumJsPath());

		// When there are no comments, the context placeholder is left in the page.
		if (!TextUtils.isEmpty(rs) && !TextUtils.isEmpty(context)) {
			rs = rs.replace("[WMDiscuzThreadContext]", context);
		}

		return rs;
	}
}
