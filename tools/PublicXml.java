import java.nio.file.*;
import java.util.*;
import java.util.regex.*;

/**
 * Writes aapt's public.xml: every resource that aapt found in res/ (first pass R.java)
 * and that the committed R.java names is pinned to the committed id.
 * Usage: java tools/PublicXml.java pin COMMITTED_R.java PASS1_R.java OUT/values/public.xml
 *        java tools/PublicXml.java check COMMITTED_R.java PASS2_R.java
 * check fails when aapt gave a resource another id than R.java, or gave a resource that
 * R.java lacks an id that R.java holds for another name.
 */
public class PublicXml {
	static final Pattern CLASS = Pattern.compile("static\\s+final\\s+class\\s+(\\w+)");
	static final Pattern FIELD = Pattern.compile("static\\s+final\\s+int\\s+(\\w+)\\s*=\\s*(0[xX][0-9a-fA-F]+|\\d+)\\s*;");

	static Map<String, Long> read(Path p) throws Exception {
		Map<String, Long> m = new LinkedHashMap<>();
		String type = null;
		for (String line : Files.readAllLines(p)) {
			Matcher c = CLASS.matcher(line);
			if (c.find()) type = c.group(1);
			Matcher f = FIELD.matcher(line);
			if (type != null && !type.equals("styleable") && f.find()) m.put(type + "/" + f.group(1), Long.decode(f.group(2)));
		}
		return m;
	}

	public static void main(String[] a) throws Exception {
		Map<String, Long> committed = read(Paths.get(a[1])), defined = read(Paths.get(a[2]));
		if (a[0].equals("check")) {
			Map<Long, String> byId = new HashMap<>();
			committed.forEach((k, v) -> byId.put(v, k));
			List<String> bad = new ArrayList<>();
			defined.forEach((k, v) -> {
				Long want = committed.get(k);
				if (want != null && !want.equals(v)) bad.add(k + " is 0x" + Long.toHexString(v) + ", R.java 0x" + Long.toHexString(want));
				if (want == null && byId.containsKey(v)) bad.add(k + " (not in R.java) took 0x" + Long.toHexString(v) + " = R.java " + byId.get(v));
			});
			if (!bad.isEmpty()) throw new IllegalStateException("resource ids disagree with R.java:\n  " + String.join("\n  ", bad));
			System.out.println("aapt ids agree with R.java (" + defined.size() + " resources)");
			return;
		}
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
		int pinned = 0;
		for (Map.Entry<String, Long> e : committed.entrySet()) {
			if (!defined.containsKey(e.getKey())) continue;
			String[] tn = e.getKey().split("/");
			// ids made by @+id/ in layouts count as undefined when aapt checks public.xml: declare them
			if (tn[0].equals("id")) sb.append(String.format("  <item type=\"id\" name=\"%s\" />%n", tn[1]));
			sb.append(String.format("  <public type=\"%s\" name=\"%s\" id=\"0x%08x\" />%n", tn[0], tn[1], e.getValue()));
			pinned++;
		}
		Path out = Paths.get(a[3]);
		Files.createDirectories(out.getParent());
		Files.write(out, sb.append("</resources>\n").toString().getBytes("UTF-8"));
		System.out.println("public.xml: pinned " + pinned + " of " + defined.size() + " defined; "
				+ (committed.size() - pinned) + " R.java names not defined in res");
	}
}
