// Stand-in for Confluence: renders Velocity templates and template text with Apache Velocity.
package com.atlassian.confluence.util.velocity;

import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.context.Context;
import org.apache.velocity.runtime.RuntimeConstants;
import org.apache.velocity.runtime.log.NullLogChute;
import org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader;

import java.io.StringWriter;
import java.util.Map;

/**
 * One engine, made on first use: templates come from the class path, in UTF-8, and nothing is
 * logged. Velocity's own unchecked exceptions (template not found, parse error, a failing method
 * call) reach the caller.
 */
public class VelocityUtils {

	private static final String ENCODING = "UTF-8";

	private static VelocityEngine engine;

	public static String getRenderedTemplate(String templatePath, Map context) {
		return getRenderedTemplate(templatePath, toContext(context));
	}

	public static String getRenderedTemplate(String templatePath, Context context) {
		Template template = engine().getTemplate(templatePath, ENCODING);
		StringWriter writer = new StringWriter();
		template.merge(context, writer);
		return writer.toString();
	}

	public static String getRenderedContent(String templateText, Map context) {
		return getRenderedContent(templateText, toContext(context));
	}

	public static String getRenderedContent(String templateText, Context context) {
		if (templateText == null) {
			return "";
		}
		StringWriter writer = new StringWriter();
		engine().evaluate(context, writer, "template text", templateText);
		return writer.toString();
	}

	/** The map itself backs the context, so what the template #sets lands in it. */
	private static Context toContext(Map context) {
		return context == null ? new VelocityContext() : new VelocityContext(context);
	}

	private static synchronized VelocityEngine engine() {
		if (engine == null) {
			VelocityEngine created = new VelocityEngine();
			created.setProperty(RuntimeConstants.RUNTIME_LOG_LOGSYSTEM_CLASS, NullLogChute.class.getName());
			created.setProperty(RuntimeConstants.RESOURCE_LOADER, "class");
			created.setProperty("class.resource.loader.class", ClasspathResourceLoader.class.getName());
			created.setProperty(RuntimeConstants.INPUT_ENCODING, ENCODING);
			created.setProperty(RuntimeConstants.OUTPUT_ENCODING, ENCODING);
			created.init();
			engine = created;
		}
		return engine;
	}
}
