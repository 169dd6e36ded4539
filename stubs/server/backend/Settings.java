package backend;

/** Feedback from the members, and installs credited to a promoter's code (one a device). */
class Settings {
	static void register(Backend b) {
		b.on("feedback/fankui", r -> {
			b.db.insert("feedback", "feedback_Id", Db.row("feedback_Email", r.get("feedback_Email"), "feedback_Content", r.get("feedback_Content"),
					"feedback_Date", System.currentTimeMillis() + ""));
			return Backend.ok(null);
		});
		b.on("spread/cast", r -> {
			if (b.db.find("spread", "mobile_Code", r.get("mobile_Code")) != null)
				return Backend.fail("该设备已安装推广");
			b.db.insert("spread", "spread_Id", Db.row("spread_Uuid", r.get("spread_Uuid"), "mobile_Code", r.get("mobile_Code"), "spread_Date",
					System.currentTimeMillis() + ""));
			return Backend.status("200", "推广成功");
		});
	}
}
