/*
 * Stand-in for the conference file servers' /servers/<project>/<file>: the files under
 * stubs/server/data/servers/<project>/, each with Content-Length and Last-Modified (the file's
 * time). <project>/<project>.zip and <project>/downloadable_files.plist (filepath, last_modified),
 * when no such file is kept, are made from that project's files.
 */
package standin.server;

import com.dd.plist.NSArray;
import com.dd.plist.NSDate;
import com.dd.plist.NSDictionary;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

class ProjectFiles {

	static File root() {
		return new File(StandInServer.dir(), "data/servers");
	}

	static File folder(String project) {
		return new File(root(), project);
	}

	static void serve(HttpExchange ex, String path) throws IOException {
		String method = ex.getRequestMethod();
		File f = new File(root(), path);
		String root = root().getCanonicalPath() + File.separator;
		String[] parts = path.split("/");
		byte[] body = null;
		long modified = 0;
		if ((method.equals("GET") || method.equals("HEAD")) && f.getCanonicalPath().startsWith(root)) {
			if (f.isFile()) {
				body = StandInServer.read(f);
				modified = f.lastModified();
			} else if (parts.length == 2 && parts[1].equals(parts[0] + ".zip") && folder(parts[0]).isDirectory()) {
				body = zip(parts[0]);
				modified = lastModified(parts[0]);
			} else if (parts.length == 2 && parts[1].equals("downloadable_files.plist") && folder(parts[0]).isDirectory()) {
				body = downloadableFiles(parts[0]);
				modified = lastModified(parts[0]);
			}
		}
		if (body == null) {
			byte[] text = "not found".getBytes("UTF-8");
			ex.sendResponseHeaders(404, method.equals("HEAD") ? -1 : text.length);
			if (!method.equals("HEAD"))
				ex.getResponseBody().write(text);
			ex.getResponseBody().close();
			return;
		}
		SimpleDateFormat http = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
		http.setTimeZone(TimeZone.getTimeZone("GMT"));
		ex.getResponseHeaders().set("Last-Modified", http.format(modified));
		ex.getResponseHeaders().set("Content-Type", type(f.getName()));
		ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
		if (method.equals("HEAD")) {
			ex.sendResponseHeaders(200, -1);
			return;
		}
		ex.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	/** The project's files (not its sub folders, nor a kept zip), zipped. */
	static byte[] zip(String project) {
		File kept = new File(folder(project), project + ".zip");
		if (kept.isFile())
			return StandInServer.read(kept);
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ZipOutputStream zip = new ZipOutputStream(bytes);
			for (File f : files(project)) {
				ZipEntry entry = new ZipEntry(f.getName());
				entry.setTime(f.lastModified());
				zip.putNextEntry(entry);
				zip.write(StandInServer.read(f));
				zip.closeEntry();
			}
			zip.close();
			return bytes.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The list of the project's files, each with its time. */
	static byte[] downloadableFiles(String project) {
		NSArray list = new NSArray(files(project).length);
		int i = 0;
		for (File f : files(project)) {
			NSDictionary file = new NSDictionary();
			file.put("filepath", f.getName());
			file.put("last_modified", new NSDate(new Date(f.lastModified())));
			list.setValue(i++, file);
		}
		return list.toXMLPropertyList().getBytes(StandardCharsets.UTF_8);
	}

	private static long lastModified(String project) {
		long last = 0;
		for (File f : files(project))
			last = Math.max(last, f.lastModified());
		return last;
	}

	private static File[] files(String project) {
		File[] files = folder(project).listFiles();
		if (files == null)
			return new File[0];
		Arrays.sort(files);
		List<File> list = new ArrayList<File>();
		for (File f : files)
			if (f.isFile())
				list.add(f);
		return list.toArray(new File[0]);
	}

	private static String type(String name) {
		String n = name.toLowerCase(Locale.US);
		if (n.endsWith(".plist") || n.endsWith(".xml"))
			return "application/xml";
		if (n.endsWith(".zip"))
			return "application/zip";
		if (n.endsWith(".png"))
			return "image/png";
		if (n.endsWith(".jpg") || n.endsWith(".jpeg"))
			return "image/jpeg";
		if (n.endsWith(".pdf"))
			return "application/pdf";
		if (n.endsWith(".html"))
			return "text/html; charset=utf-8";
		if (n.endsWith(".json"))
			return "application/json";
		return "application/octet-stream";
	}
}
