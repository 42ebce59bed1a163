/*
 * Part of the stand-in for the app's HTTP server (see StubServer): reads a multipart/form-data
 * body (the image upload of FileHttpTool / AbstractHttpTool.doPostFile) into its parts.
 */
package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The reader of multipart/form-data bodies.
 */
class Multipart {
	/**
	 * One part: the file name it was sent under (null for a plain field) and its bytes.
	 */
	static class Part {
		String fileName;
		byte[] bytes;
	}

	/**
	 * The parts of body by field name, split at the boundary that contentType names (none when
	 * it names no boundary).
	 */
	static Map<String, Part> parse(byte[] body, String contentType) {
		Map<String, Part> parts = new HashMap<String, Part>();
		Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
		if (!boundary.find()) {
			return parts;
		}
		byte[] delimiter = ("--" + boundary.group(1)).getBytes(StandardCharsets.ISO_8859_1);
		int position = indexOf(body, delimiter, 0);
		while (position >= 0) {
			int start = position + delimiter.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			int next = indexOf(body, delimiter, start);
			if (next < 0) {
				break;
			}
			int head = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (head > 0 && head < next) {
				String headers = new String(body, start, head - start, StandardCharsets.UTF_8);
				Matcher name = Pattern.compile("(?:^|[;\\s])name=\"([^\"]*)\"").matcher(headers);
				Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
				Part part = new Part();
				part.fileName = file.find() ? file.group(1) : null;
				part.bytes = Arrays.copyOfRange(body, head + 4, Math.max(head + 4, next - 2));
				if (name.find()) {
					parts.put(name.group(1), part);
				}
			}
			position = next;
		}
		return parts;
	}

	/**
	 * Where bytes wanted first occur in bytes from index from on, or -1.
	 */
	private static int indexOf(byte[] bytes, byte[] wanted, int from) {
		outer:
		for (int i = from; i <= bytes.length - wanted.length; i++) {
			for (int j = 0; j < wanted.length; j++) {
				if (bytes[i + j] != wanted[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
