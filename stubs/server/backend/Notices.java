/* Backend stand-in (see Backend.java): the users' notices, made by what happens in the other groups. */
package backend;

import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/*
 * A notice: notiId, toUserId, style ("02" a system notice; NotifyActivity opens the detail of "01" and "02" only),
 * title, time, from, contBack (HTML, the answer of a "01"; empty here), contCommit (HTML, the text).
 * The list rows are the app's Messages (notiId, style, toUserId, title, time); NotifyDetailActivity reads title,
 * from, time, contBack ("01") and contCommit.
 */
public class Notices {
	private final Backend b;
	/** Every notice, oldest first. */
	public final List<JSONObject> notices = Collections.synchronizedList(new ArrayList<JSONObject>());

	Notices(Backend b) {
		this.b = b;

		b.onUser("notice/noticeList.html", r -> {
			String userId = r.userId();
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
		b.onUser("notice/delNotice.html", r -> {
			String userId = r.userId();
			JSONObject n = find(r.str("notiId"));
			if (n == null || !userId.equals(n.getString("toUserId"))) {
				return Backend.fail(1, "删除失败，请刷新后再试！");
			}
			notices.remove(n);
			return Backend.ok(new JSONObject());
		});
		b.onUser("notice/delNotices.html", r -> {
			String userId = r.userId();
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

	/** Makes a system notice ("02") for the user; the content is shown as HTML. */
	public void notify(String userId, String title, String content) {
		JSONObject n = new JSONObject(true);
		n.put("notiId", b.newId());
		n.put("toUserId", userId);
		n.put("style", "02");
		n.put("title", title);
		n.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		n.put("from", "系统通知");
		n.put("contBack", "");
		n.put("contCommit", content);
		notices.add(n);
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
