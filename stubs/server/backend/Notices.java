/* Backend stand-in (see Backend.java): the users' notices, made by what happens in the other groups. */
package backend;

import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/*
 * A notice: notiId, toUserId, style ("01" the answer to a feedback, "02" a system notice; NotifyActivity opens the
 * detail of these two only), title, time, from, contBack (HTML, the answer; "01" only), contCommit (HTML, the text).
 * The list rows are the app's Messages (notiId, style, toUserId, title, time); NotifyDetailActivity reads title,
 * from, time, contBack ("01") and contCommit.
 */
public class Notices {
	private final Backend b;
	/** Every notice, oldest first. */
	public final List<JSONObject> notices = Collections.synchronizedList(new ArrayList<JSONObject>());

	Notices(Backend b) {
		this.b = b;

		b.on("notice/noticeList.html", r -> {
			String userId = r.userId();
			if (userId == null) {
				return Backend.fail(1, Backend.NOT_LOGGED_IN);
			}
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject n : of(userId)) {
				JSONObject o = new JSONObject(true);
				o.put("notiId", n.getString("notiId"));
				o.put("style", n.getString("style"));
				o.put("toUserId", n.getString("toUserId"));
				o.put("title", n.getString("title"));
				o.put("time", n.getString("time"));
				rows.add(o);
			}
			return r.page(rows);
		});
		b.on("notice/delNotice.html", r -> {
			String userId = r.userId();
			if (userId == null) {
				return Backend.fail(1, Backend.NOT_LOGGED_IN);
			}
			JSONObject n = find(r.str("notiId"));
			if (n == null || !userId.equals(n.getString("toUserId"))) {
				return Backend.fail(1, "删除失败，请刷新后再试！");
			}
			notices.remove(n);
			return Backend.ok(new JSONObject());
		});
		b.on("notice/delNotices.html", r -> {
			String userId = r.userId();
			if (userId == null) {
				return Backend.fail(1, Backend.NOT_LOGGED_IN);
			}
			notices.removeAll(of(userId));
			return Backend.ok(new JSONObject());
		});
		// 详情页不带 session：只凭通知 ID 查
		b.on("notice/noticeInfo.html", r -> {
			JSONObject n = find(r.str("notiId"));
			if (n == null) {
				return Backend.fail(1, "通知不存在");
			}
			JSONObject o = new JSONObject(true);
			o.put("title", n.getString("title"));
			o.put("from", n.getString("from"));
			o.put("time", n.getString("time"));
			o.put("contBack", n.getString("contBack"));
			o.put("contCommit", n.getString("contCommit"));
			return Backend.ok(o);
		});
	}

	/** Makes a system notice ("02") for the user; the content is shown as HTML. Returns the notice. */
	public JSONObject notify(String userId, String title, String content) {
		return add(userId, "02", title, "系统通知", "", content);
	}

	/**
	 * Answers a feedback (an entry of Accounts.feedbacks) with a "01" notice to the user who sent it: the detail shows
	 * the answer (contBack) and the feedback itself (contCommit). Returns the notice.
	 */
	public JSONObject answer(JSONObject feedback, String answer) {
		String text = feedback.getString("content");
		if (text == null || text.isEmpty()) {
			text = "1".equals(feedback.getString("assess")) ? "好评" : "差评";
		}
		return add(feedback.getString("userId"), "01", "您的反馈有了回复", "客服", answer, text);
	}

	/** The user's notices, newest first. */
	public List<JSONObject> of(String userId) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		synchronized (notices) {
			for (JSONObject n : notices) {
				if (userId.equals(n.getString("toUserId"))) {
					out.add(0, n);
				}
			}
		}
		return out;
	}

	private JSONObject add(String userId, String style, String title, String from, String contBack, String contCommit) {
		JSONObject n = new JSONObject(true);
		n.put("notiId", b.newId());
		n.put("toUserId", userId);
		n.put("style", style);
		n.put("title", title);
		n.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		n.put("from", from);
		n.put("contBack", contBack);
		n.put("contCommit", contCommit);
		notices.add(n);
		return n;
	}

	private JSONObject find(String notiId) {
		synchronized (notices) {
			for (JSONObject n : notices) {
				if (n.getString("notiId").equals(notiId)) {
					return n;
				}
			}
		}
		return null;
	}
}
