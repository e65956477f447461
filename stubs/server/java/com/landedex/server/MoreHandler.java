package com.landedex.server;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stands in for the app's backend: the More tab's area - one message (new.php), feedback
 * (feedback/suggest.php), the latest version (banben.php) and its download, a small zip laid out
 * like an APK (it carries no signature, so the app's own package check refuses to install it).
 */
public class MoreHandler {
    private final State state;

    public MoreHandler(State state) {
        this.state = state;
    }

    public void register(ShopServer server) {
        server.route("/new.php", this::message);
        server.route("/feedback/suggest.php", this::feedback);
        server.route("/banben.php", req -> version(server.url()));
        // The package, at whichever path the current version names.
        server.route("/", req -> req.path.equals(URI.create(state.version.downloadUrl).getRawPath()) ? apk()
                : Http.Reply.notFound());
    }

    /** id: the message; null for an unknown id. */
    private Object message(Http.Req req) {
        for (State.News n : state.news) {
            if (n.id == req.integer("id", 0)) {
                return Http.map("id", String.valueOf(n.id), "title", n.title, "jianjie", n.jianjie, "detail", n.detail,
                        "begin_time", String.valueOf(n.begin_time));
            }
        }
        return null;
    }

    /** POST title (the user's name), contact (phone), content: stored. */
    private Object feedback(Http.Req req) {
        if (req.get("content").isEmpty()) {
            return Http.map("jg", "请输入内容");
        }
        State.Feedback f = new State.Feedback();
        f.title = req.get("title");
        f.contact = req.get("contact");
        f.content = req.get("content");
        f.create_time = State.now();
        state.feedback.add(f);
        return Http.map("jg", "提交成功，感谢您的反馈！");
    }

    /** The latest version; a downloadUrl path becomes a full address on this server. */
    private Object version(String url) {
        State.Version v = state.version;
        return Http.map("versionCode", v.versionCode, "versionName", v.versionName, "description", v.description,
                "downloadUrl", v.downloadUrl.startsWith("http") ? v.downloadUrl : url + v.downloadUrl);
    }

    /** The version's package: a zip with a manifest naming the app and this version. */
    private Object apk() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            // This entry is plain XML text, unlike a real APK, whose AndroidManifest.xml is stored
            // compiled to Android's binary XML format, so tools that parse the package as Android
            // does will not read this manifest.
            zip.write(("<manifest package=\"com.landedex.group\" android:versionCode=\"" + state.version.versionCode
                    + "\" android:versionName=\"" + state.version.versionName + "\"/>").getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("classes.dex"));
            zip.write("dex\n035\0".getBytes(StandardCharsets.ISO_8859_1));
        }
        return new Http.Reply(200, "application/vnd.android.package-archive", bytes.toByteArray());
    }
}
