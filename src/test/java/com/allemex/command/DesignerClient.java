/*
 * Runs the example web application for tests and speaks its command protocol. The constructor
 * copies src/main/webapp into a fresh temporary folder, start serves the copy with embedded Jetty
 * on a free loopback port, and stop shuts Jetty and the HSQLDB file database down and deletes the
 * copy. send encodes a command with optional files, post delivers a body, and Reply decodes the
 * answer.
 */
package com.allemex.command;

import com.maxcontrol.maxdesigncommand.TmaxCommandParam;
import com.maxcontrol.maxdesigncommand.TmaxDesignCommandDocument;
import com.maxcontrol.maxdesigncommand.TmaxDesignCommandDocument.TmaxDesignCommand;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * The shipped example web app copied to a temporary folder and served by an embedded Jetty as
 * its web.xml declares. Designer commands go to it as a
 * client sends them: Base64 of the command XML, then one @[<Data=name>$Base64]@ block per file.
 */
class DesignerClient {
	final File web;
	private Server server;
	private String url;

	DesignerClient() throws Exception {
		web = Files.createTempDirectory("web").toFile();
		Path from = Paths.get("src/main/webapp");
		// Files.walk yields a folder before its contents, so folders exist before their files are
		// copied; the root is skipped because it already exists.
		try (Stream<Path> s = Files.walk(from)) {
			for (Path p : (Iterable<Path>) s::iterator)
				if (!p.equals(from))
					Files.copy(p, web.toPath().resolve(from.relativize(p).toString()));
		}
		// the example's JDBC URL names the served folder through this property, as jetty:run-exploded sets it
		System.setProperty("reportserver.web", web.getPath());
	}

	void start() throws Exception {
		WebAppContext context = new WebAppContext(web.getPath(), "/");
		// Classes load from the test's class path first, so the server and the tests share statics
		// such as AppConstants and ProjectManager.
		context.setParentLoaderPriority(true);
		server = new Server(new InetSocketAddress("127.0.0.1", 0));
		server.setHandler(context);
		server.start();
		// url is set only here, so send or post before start has no address to use.
		url = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/ReportServer";
	}

	void stop() throws Exception {
		server.stop();
		// SHUTDOWN closes the HSQLDB file database so its files are released before the folder is
		// deleted.
		try (Connection c = DriverManager.getConnection("jdbc:hsqldb:file:" + web.getPath() + "/WEB-INF/db/example", "SA", "")) {
			c.createStatement().execute("SHUTDOWN");
		}
		try (Stream<Path> s = Files.walk(web.toPath())) {
			// Reverse order deletes children before their folders, since File.delete does not
			// remove a non-empty folder.
			s.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		}
	}

	/** params: name, value pairs; the value's class gives the type (String 1, Integer 2, Boolean 3). */
	Reply send(String command, Map<String, byte[]> files, Object... params) throws Exception {
		StringBuilder xml = new StringBuilder("<dc:TmaxDesignCommand xmlns:dc=\"http://Maxcontrol.com/Maxdesigncommand\" Command=\"")
				.append(command).append("\"><TmaxCommandParamList>");
		for (int i = 0; i < params.length; i += 2) {
			Object v = params[i + 1];
			// '&' is escaped first; escaping it after '"' would turn &quot; into &amp;quot;.
			xml.append("<TmaxCommandParam ParamName=\"").append(params[i]).append("\" ParamType=\"")
					.append(v instanceof Integer ? 2 : v instanceof Boolean ? 3 : 1).append("\" ParamValue=\"")
					.append(String.valueOf(v).replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;")).append("\"/>");
		}
		xml.append("</TmaxCommandParamList></dc:TmaxDesignCommand>");
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// Unlike the file blocks, the command text uses line-broken MIME Base64; neither contains
		// '@'.
		body.write(Base64.getMimeEncoder().encode(xml.toString().getBytes(StandardCharsets.UTF_8)));
		if (files != null)
			for (Map.Entry<String, byte[]> f : files.entrySet())
				body.write(("@[<Data=" + f.getKey() + ">$" + Base64.getEncoder().encodeToString(f.getValue()) + "]@").getBytes(StandardCharsets.US_ASCII));
		return post(body.toByteArray());
	}

	Reply post(byte[] body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setDoOutput(true);
		c.setRequestMethod("POST");
		try (OutputStream out = c.getOutputStream()) {
			out.write(body);
		}
		try (InputStream in = c.getInputStream()) {
			return new Reply(new String(in.readAllBytes(), StandardCharsets.US_ASCII));
		}
	}

	static class Reply {
		final boolean result;
		final String message;
		final Map<String, String> params = new HashMap<>();
		final Map<String, byte[]> files = new HashMap<>();

		Reply(String body) throws Exception {
			// The command is parsed from the text before the first '@', which Base64 never
			// contains; with no '@' the whole body is the command.
			int at = body.indexOf('@');
			TmaxDesignCommand cmd = TmaxDesignCommandDocument.Factory.parse(new java.io.ByteArrayInputStream(
					Base64.getMimeDecoder().decode(at < 0 ? body : body.substring(0, at)))).getTmaxDesignCommand();
			result = cmd.getCommandResult();
			message = new String(Base64.getMimeDecoder().decode(cmd.getCommandMessage() == null ? "" : cmd.getCommandMessage()), StandardCharsets.UTF_8);
			// Parameter names are lower-cased, so callers look them up as needrelogin,
			// server_version and so on.
			if (cmd.getTmaxCommandParamList() != null)
				for (TmaxCommandParam p : cmd.getTmaxCommandParamList().getTmaxCommandParamArray())
					params.put(p.getParamName().toLowerCase(), p.getParamValue());
			for (int i = body.indexOf("@[<Data="); i >= 0; i = body.indexOf("@[<Data=", i + 1)) {
				// A block @[<Data=cubdata>$...]@ gives the key cubdata, taken after the eight
				// characters of @[<Data= up to >$, and the bytes decoded from between >$ and ]@.
				int gt = body.indexOf(">$", i), end = body.indexOf("]@", gt);
				files.put(body.substring(i + 8, gt), Base64.getMimeDecoder().decode(body.substring(gt + 2, end)));
			}
		}
	}
}
