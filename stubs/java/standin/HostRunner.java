// Stand-in for Confluence itself: the host runner, which starts the in-memory site, loads the plugin from its descriptor and runs commands.
package standin;

import com.atlassian.bandana.BandanaManager;
import com.atlassian.config.util.BootstrapUtils;
import com.atlassian.confluence.content.render.xhtml.FormatConverter;
import com.atlassian.confluence.content.render.xhtml.Renderer;
import com.atlassian.confluence.content.render.xhtml.editor.EditorConverter;
import com.atlassian.confluence.content.render.xhtml.links.OutgoingLinksExtractor;
import com.atlassian.confluence.core.ConfluencePropertySetManager;
import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.core.ContentPermissionManager;
import com.atlassian.confluence.core.ContentPropertyManager;
import com.atlassian.confluence.core.DefaultSaveContext;
import com.atlassian.confluence.core.FormatSettingsManager;
import com.atlassian.confluence.diff.Differ;
import com.atlassian.confluence.event.events.content.page.PageCreateEvent;
import com.atlassian.confluence.importexport.ImportExportManager;
import com.atlassian.confluence.labels.LabelManager;
import com.atlassian.confluence.labels.SpaceLabelManager;
import com.atlassian.confluence.languages.LocaleManager;
import com.atlassian.confluence.like.LikeManager;
import com.atlassian.confluence.mail.notification.NotificationManager;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.pages.AttachmentManager;
import com.atlassian.confluence.pages.BlogPost;
import com.atlassian.confluence.pages.CommentManager;
import com.atlassian.confluence.pages.Draft;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.renderer.radeox.macros.MacroUtils;
import com.atlassian.confluence.search.lucene.ConfluenceIndexManager;
import com.atlassian.confluence.search.lucene.tasks.IndexTaskFactory;
import com.atlassian.confluence.search.service.PredefinedSearchBuilder;
import com.atlassian.confluence.search.v2.SearchManager;
import com.atlassian.confluence.security.ContentPermission;
import com.atlassian.confluence.security.ContentPermissionSet;
import com.atlassian.confluence.security.GateKeeper;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.security.SpacePermission;
import com.atlassian.confluence.security.SpacePermissionManager;
import com.atlassian.confluence.setup.BootstrapManager;
import com.atlassian.confluence.setup.settings.DarkFeaturesManager;
import com.atlassian.confluence.setup.settings.SettingsManager;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.themes.ThemeManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.user.PersonalInformationManager;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.confluence.user.UserDetailsManager;
import com.atlassian.confluence.util.LabelUtil;
import com.atlassian.confluence.util.i18n.I18NBeanFactory;
import com.atlassian.confluence.util.velocity.VelocityUtils;
import com.atlassian.confluence.xhtml.api.XhtmlContent;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.plugin.PluginAccessor;
import com.atlassian.user.GroupManager;
import com.comalatech.workflow.ApprovalService;
import com.comalatech.workflow.StateService;
import com.comalatech.workflow.TaskService;
import com.comalatech.workflow.WorkflowService;
import com.comalatech.workflow.event.StateChangeEvent;
import com.comalatech.workflow.model.State;
import com.comalatech.workflow.model.Workflow;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.opensymphony.webwork.ServletActionContext;
import com.opensymphony.xwork.ActionContext;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServlet;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Response;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.felix.framework.Felix;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.ServiceRegistration;
import org.springframework.beans.BeanWrapperImpl;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.config.AutowireCapableBeanFactory;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.beans.factory.support.RootBeanDefinition;
import org.springframework.context.annotation.AnnotationConfigUtils;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.core.type.filter.AnnotationTypeFilter;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Plays Confluence's part for the plugin: starts the site in a Confluence home folder, registers
 * the managers under their bean names, starts Felix, loads src/main/resources/atlassian-plugin.xml
 * from the class path (components, listeners, servlets, Velocity context items, XWork actions and
 * the REST package) and runs commands, one a line, printing what each gives back.
 */
public class HostRunner implements Closeable {

	public static final String COMALA_PLUGIN_KEY = "com.comalatech.workflow";

	private final PrintStream out;

	private final GenericApplicationContext context = new GenericApplicationContext();

	private final Felix felix;

	private final MockServletContext servletContext;

	private final Map<String, Element> actions = new HashMap<String, Element>();

	private final Map<String, String> servletClasses = new LinkedHashMap<String, String>();

	private final Map<String, HttpServlet> servlets = new LinkedHashMap<String, HttpServlet>();

	/** The resource classes of each REST module, by the module's path. */
	private final Map<String, List<Class<?>>> restResources = new LinkedHashMap<String, List<Class<?>>>();

	private final List<String> listenerKeys = new ArrayList<String>();

	private final Map<String, String> velocityContextKeys = new LinkedHashMap<String, String>();

	private final ComalaPlugin comala = new ComalaPlugin();

	public HostRunner(File home) throws Exception {
		this(home, System.out);
	}

	public HostRunner(File home, PrintStream out) throws Exception {
		this.out = out;
		home.mkdirs();
		Map<String, Object> felixConfig = new HashMap<String, Object>();
		felixConfig.put(Constants.FRAMEWORK_STORAGE, new File(home, "felix-cache").getPath());
		felixConfig.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
		felix = new Felix(felixConfig);
		felix.start();
		File install = new File(home, "install");
		install.mkdirs();
		servletContext = new MockServletContext(install.toURI().toString(),
				new org.springframework.core.io.DefaultResourceLoader());
		registerHostBeans(home);
		BootstrapUtils.setBootstrapContext(context);
		loadActions(document(getClass().getClassLoader().getResourceAsStream("standin/host-actions.xml")).getDocumentElement());
		loadPlugin(document(getClass().getClassLoader().getResourceAsStream("atlassian-plugin.xml")));
		context.refresh();
		startPlugin();
	}

	/** The managers, under the bean names the code looks up. */
	private void registerHostBeans(File home) {
		AnnotationConfigUtils.registerAnnotationConfigProcessors(context);
		DefaultListableBeanFactory beans = context.getDefaultListableBeanFactory();
		beans.registerSingleton("eventPublisher", new EventPublisher());
		beans.registerSingleton("bundleContext", felix.getBundleContext());
		beans.registerSingleton("pageManager", new PageManager());
		beans.registerAlias("pageManager", "contentEntityManager");
		beans.registerAlias("pageManager", "ContentEntityManager");
		beans.registerSingleton("spaceManager", new SpaceManager());
		beans.registerSingleton("groupManager", new GroupManager());
		beans.registerSingleton("userAccessor", new UserAccessor());
		beans.registerSingleton("permissionManager", new PermissionManager());
		beans.registerSingleton("spacePermissionManager", new SpacePermissionManager());
		beans.registerSingleton("contentPermissionManager", new ContentPermissionManager());
		beans.registerSingleton("contentPropertyManager", new ContentPropertyManager());
		beans.registerSingleton("propertySetManager", new ConfluencePropertySetManager());
		beans.registerSingleton("labelManager", new LabelManager());
		beans.registerSingleton("spaceLabelManager", new SpaceLabelManager());
		beans.registerSingleton("attachmentManager", new AttachmentManager());
		beans.registerSingleton("commentManager", new CommentManager());
		beans.registerSingleton("likeManager", new LikeManager());
		beans.registerSingleton("notificationManager", new NotificationManager());
		beans.registerSingleton("outgoingLinksExtractor", new OutgoingLinksExtractor());
		beans.registerSingleton("htmlDiffer", new Differ());
		beans.registerSingleton("personalInformationManager", new PersonalInformationManager());
		beans.registerSingleton("userDetailsManager", new UserDetailsManager());
		beans.registerSingleton("gateKeeper", new GateKeeper());
		beans.registerSingleton("importExportManager", new ImportExportManager());
		beans.registerSingleton("searchManager", new SearchManager());
		beans.registerSingleton("predefinedSearchBuilder", new PredefinedSearchBuilder());
		beans.registerSingleton("indexManager", new ConfluenceIndexManager());
		beans.registerSingleton("indexTaskFactory", new IndexTaskFactory());
		beans.registerSingleton("viewRenderer", new Renderer());
		beans.registerSingleton("editRenderer", new Renderer());
		beans.registerSingleton("formatConverter", new FormatConverter());
		beans.registerSingleton("editConverter", new EditorConverter());
		beans.registerSingleton("xhtmlContent", new XhtmlContent());
		beans.registerSingleton("i18NBeanFactory", new I18NBeanFactory());
		beans.registerSingleton("localeManager", new LocaleManager());
		beans.registerSingleton("formatSettingsManager", new FormatSettingsManager());
		beans.registerSingleton("bootstrapManager", new BootstrapManager(home));
		beans.registerSingleton("darkFeaturesManager", new DarkFeaturesManager());
		beans.registerSingleton("settingsManager", new SettingsManager());
		beans.registerSingleton("themeManager", new ThemeManager());
		beans.registerSingleton("pluginAccessor", new PluginAccessor());
		beans.registerSingleton("bandanaManager", new BandanaManager());
	}

	private static Document document(InputStream in) throws Exception {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
		} finally {
			in.close();
		}
	}

	private static List<Element> children(Element parent, String name) {
		List<Element> list = new ArrayList<Element>();
		NodeList nodes = parent.getElementsByTagName(name);
		for (int i = 0; i < nodes.getLength(); i++) {
			list.add((Element) nodes.item(i));
		}
		return list;
	}

	/** Each action by namespace and name; a later mapping of the same name replaces the earlier one. */
	private void loadActions(Element xwork) {
		for (Element pack : children(xwork, "package")) {
			for (Element action : children(pack, "action")) {
				actions.put(pack.getAttribute("namespace") + "/" + action.getAttribute("name"), action);
			}
		}
	}

	private void loadPlugin(Document document) throws Exception {
		Element root = document.getDocumentElement();
		for (Element module : children(root, "component")) {
			define(module, AutowireCapableBeanFactory.AUTOWIRE_CONSTRUCTOR);
		}
		for (Element module : children(root, "listener")) {
			define(module, AutowireCapableBeanFactory.AUTOWIRE_CONSTRUCTOR);
			listenerKeys.add(module.getAttribute("key"));
		}
		for (Element module : children(root, "velocity-context-item")) {
			define(module, AutowireCapableBeanFactory.AUTOWIRE_BY_TYPE);
			velocityContextKeys.put(module.getAttribute("context-key"), module.getAttribute("key"));
		}
		for (Element module : children(root, "servlet")) {
			servletClasses.put(children(module, "url-pattern").get(0).getTextContent().trim(), module.getAttribute("class"));
		}
		for (Element module : children(root, "rest")) {
			ClassPathScanningCandidateComponentProvider scanner = new ClassPathScanningCandidateComponentProvider(false);
			scanner.addIncludeFilter(new AnnotationTypeFilter(javax.ws.rs.Path.class));
			List<Class<?>> resources = new ArrayList<Class<?>>();
			for (org.springframework.beans.factory.config.BeanDefinition found : scanner
					.findCandidateComponents(children(module, "package").get(0).getTextContent().trim())) {
				resources.add(Class.forName(found.getBeanClassName()));
			}
			// Resources are reachable only under /rest/path/version with the literal version from
			// the descriptor. The Atlassian REST module also answers the same resources under the
			// version alias latest, which gives 404 here.
			restResources.put("/rest" + module.getAttribute("path") + "/" + module.getAttribute("version"), resources);
		}
		for (Element module : children(root, "xwork")) {
			loadActions(module);
		}
	}

	private void define(Element module, int autowire) throws ClassNotFoundException {
		RootBeanDefinition definition = new RootBeanDefinition(Class.forName(module.getAttribute("class")));
		definition.setAutowireMode(autowire);
		context.registerBeanDefinition(module.getAttribute("key"), definition);
	}

	private void startPlugin() {
		for (String key : listenerKeys) {
			eventPublisher().register(context.getBean(key));
		}
		MacroUtils.defaultVelocityContext().clear();
		for (Map.Entry<String, String> item : velocityContextKeys.entrySet()) {
			MacroUtils.defaultVelocityContext().put(item.getKey(), context.getBean(item.getValue()));
		}
		for (Map.Entry<String, String> servlet : servletClasses.entrySet()) {
			servlets.put(servlet.getKey(), (HttpServlet) create(servlet.getValue(), AutowireCapableBeanFactory.AUTOWIRE_CONSTRUCTOR));
		}
	}

	private Object create(String className, int autowire) {
		try {
			return context.getAutowireCapableBeanFactory().createBean(Class.forName(className), autowire, false);
		} catch (ClassNotFoundException ex) {
			throw new IllegalStateException(ex);
		}
	}

	/** Runs one command and returns what it printed, which also goes to this runner's output. */
	public String run(String line) {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		PrintStream previous = System.out;
		PrintStream captured = new PrintStream(buffer, true);
		System.setOut(captured);
		try {
			execute(line.trim());
		} catch (InvocationTargetException ex) {
			captured.println("error: " + ex.getCause());
		} catch (Exception ex) {
			captured.println("error: " + ex);
		} finally {
			System.setOut(previous);
		}
		String text = new String(buffer.toByteArray(), StandardCharsets.UTF_8);
		out.print(text);
		return text;
	}

	/** Runs every line of a command script; `#` starts a comment. */
	public String runAll(List<String> lines) {
		StringBuilder all = new StringBuilder();
		for (String line : lines) {
			String command = line.trim();
			if (!command.isEmpty() && !command.startsWith("#")) {
				all.append(run(command));
			}
		}
		return all.toString();
	}

	private void execute(String line) throws Exception {
		String verb = line.split("\\s+", 2)[0];
		if (verb.matches("GET|POST|PUT|DELETE")) {
			request(verb, line.substring(verb.length()).trim());
			return;
		}
		if (verb.equals("render")) {
			render(line.substring(verb.length()).trim());
			return;
		}
		List<String> words = tokens(line);
		Map<String, String> options = options(words);
		List<String> args = words.subList(1, words.size());
		PageManager pageManager = pageManager();
		if (verb.equals("group")) {
			bean(GroupManager.class, "groupManager").createGroup(args.get(0));
		} else if (verb.equals("user")) {
			List<String> groups = new ArrayList<String>();
			for (String word : args) {
				if (word.startsWith("group=")) {
					groups.add(word.substring(6));
				}
			}
			userAccessor().addUser(args.get(0), args.get(0), options.get("email"), options.get("fullname"),
					groups.toArray(new String[0]));
		} else if (verb.equals("space")) {
			spaceManager().createSpace(args.get(0), args.get(1), null, AuthenticatedUserThreadLocal.get());
		} else if (verb.equals("grant")) {
			Space space = spaceManager().getSpace(args.get(0));
			String subject = args.get(2);
			SpacePermission permission = subject.startsWith("group:")
					? SpacePermission.createGroupSpacePermission(args.get(1), space, subject.substring(6))
					: SpacePermission.createUserSpacePermission(args.get(1), space,
							subject.equals("anonymous") ? null : user(subject.substring(5)));
			bean(SpacePermissionManager.class, "spacePermissionManager").savePermission(permission);
		} else if (verb.equals("page") || verb.equals("create")) {
			Page page = new Page();
			store(page, args, options);
			if (options.containsKey("parent")) {
				((Page) content(options.get("parent"))).addChild(page);
			}
			pageManager.saveContentEntity(page, new DefaultSaveContext(true, false, false));
			if (args.contains("home")) {
				page.getSpace().setHomePage(page);
			}
			if (verb.equals("create")) {
				eventPublisher().publish(new PageCreateEvent(this, page));
			}
		} else if (verb.equals("blog")) {
			BlogPost post = new BlogPost();
			store(post, args, options);
			pageManager.saveContentEntity(post, new DefaultSaveContext(true, false, false));
		} else if (verb.equals("draft")) {
			Draft draft = new Draft();
			draft.setId(Long.parseLong(args.get(0)));
			draft.setPageId(Long.parseLong(options.get("of")));
			draft.setTitle(content(options.get("of")).getTitle());
			pageManager.saveContentEntity(draft, new DefaultSaveContext(true, false, false));
		} else if (verb.equals("restrict")) {
			String subject = args.get(2);
			ContentPermission permission = subject.startsWith("group:")
					? ContentPermission.createGroupPermission(args.get(1), subject.substring(6))
					: ContentPermission.createUserPermission(args.get(1), user(subject.substring(5)));
			bean(ContentPermissionManager.class, "contentPermissionManager").addContentPermission(permission,
					content(args.get(0)));
		} else if (verb.equals("edit")) {
			AbstractPage page = (AbstractPage) content(args.get(0));
			AbstractPage original = (AbstractPage) page.clone();
			if (options.containsKey("title")) {
				page.setTitle(options.get("title"));
			}
			if (options.containsKey("body")) {
				page.setBodyAsString(options.get("body"));
			}
			page.setLastModificationDate(new java.util.Date());
			page.setLastModifier(AuthenticatedUserThreadLocal.get());
			pageManager.saveContentEntity(page, original, new DefaultSaveContext(true, false, false));
		} else if (verb.equals("label")) {
			label(args);
		} else if (verb.equals("attach")) {
			byte[] data = Files.readAllBytes(new File(args.get(2)).toPath());
			bean(AttachmentManager.class, "attachmentManager").saveAttachment(new Attachment(args.get(1), data),
					content(args.get(0)));
		} else if (verb.equals("comment")) {
			bean(CommentManager.class, "commentManager").addCommentToObject(content(args.get(0)), null, args.get(1));
		} else if (verb.equals("login")) {
			AuthenticatedUserThreadLocal.set(user(args.get(0)));
		} else if (verb.equals("logout")) {
			AuthenticatedUserThreadLocal.set(null);
		} else if (verb.equals("move")) {
			pageManager.movePageAsChild((Page) content(args.get(0)), (Page) content(options.get("parent")));
		} else if (verb.equals("trash")) {
			pageManager.trashPage((AbstractPage) content(args.get(0)));
		} else if (verb.equals("plugin")) {
			boolean on = args.get(1).equals("on");
			bean(PluginAccessor.class, "pluginAccessor").setPluginEnabled(args.get(0), on);
			if (args.get(0).equals(COMALA_PLUGIN_KEY)) {
				comala.setRegistered(on, felix.getBundleContext());
			}
		} else if (verb.equals("state")) {
			ContentEntityObject content = content(args.get(0));
			eventPublisher().publish(new StateChangeEvent(comala, content,
					comala.changeState(content, args.get(1), args.contains("published"))));
		} else if (verb.equals("show")) {
			show(content(args.get(0)));
		} else {
			throw new IllegalArgumentException("unknown command: " + verb);
		}
	}

	private void store(AbstractPage page, List<String> args, Map<String, String> options) {
		page.setId(Long.parseLong(args.get(0)));
		page.setSpace(spaceManager().getSpace(args.get(1)));
		page.setTitle(args.get(2));
		page.setBodyAsString(options.containsKey("body") ? options.get("body") : "");
		page.setCreator(AuthenticatedUserThreadLocal.get());
	}

	/** Labels on content by id; on a space by key, where they are the space's categories. */
	private void label(List<String> args) throws Exception {
		for (String name : args.subList(1, args.size())) {
			if (args.get(0).matches("\\d+")) {
				LabelUtil.addLabel(name, bean(LabelManager.class, "labelManager"), (AbstractPage) content(args.get(0)));
			} else {
				bean(SpaceLabelManager.class, "spaceLabelManager").addLabel(spaceManager().getSpace(args.get(0)), name);
			}
		}
	}

	private void show(ContentEntityObject content) {
		System.out.println(content.getType() + " " + content.getId() + " \"" + content.getTitle() + "\"");
		for (String type : new String[] { ContentPermission.VIEW_PERMISSION, ContentPermission.EDIT_PERMISSION }) {
			List<String> subjects = new ArrayList<String>();
			ContentPermissionSet set = content.getContentPermissionSet(type);
			if (set != null) {
				for (ContentPermission permission : set) {
					subjects.add(permission.isGroupPermission() ? "group:" + permission.getGroupName()
							: "user:" + permission.getUserName());
				}
			}
			Collections.sort(subjects);
			System.out.println("  " + type + ": " + (subjects.isEmpty() ? "-" : String.join(" ", subjects)));
		}
		for (Map.Entry<String, String> property : bean(ContentPropertyManager.class, "contentPropertyManager")
				.getProperties(content).entrySet()) {
			System.out.println("  " + property.getKey() + "=" + property.getValue());
		}
	}

	/** Velocity text rendered with the default context, and $page when page= is given. */
	private void render(String rest) throws Exception {
		Map<String, Object> velocity = new HashMap<String, Object>(MacroUtils.defaultVelocityContext());
		Matcher page = Pattern.compile("^page=(\\d+)\\s*").matcher(rest);
		if (page.find()) {
			velocity.put("page", content(page.group(1)));
			rest = rest.substring(page.end());
		}
		System.out.println(VelocityUtils.getRenderedContent(rest, velocity));
	}

	private void request(String method, String target) throws Exception {
		String path = target.contains("?") ? target.substring(0, target.indexOf('?')) : target;
		MockHttpServletRequest request = new MockHttpServletRequest(servletContext, method, path);
		Map<String, String> parameters = new LinkedHashMap<String, String>();
		if (target.contains("?")) {
			for (String pair : target.substring(target.indexOf('?') + 1).split("&")) {
				String[] nameValue = pair.split("=", 2);
				String value = nameValue.length > 1 ? URLDecoder.decode(nameValue[1], "UTF-8") : "";
				parameters.put(URLDecoder.decode(nameValue[0], "UTF-8"), value);
				request.addParameter(URLDecoder.decode(nameValue[0], "UTF-8"), value);
			}
		}
		MockHttpServletResponse response = new MockHttpServletResponse();
		ActionContext.setContext(new ActionContext(new HashMap()));
		ServletActionContext.setRequest(request);
		ServletActionContext.setResponse(response);
		ServletActionContext.setServletConfig(new MockServletConfig(servletContext));
		try {
			if (path.endsWith(".action")) {
				action(path.substring(0, path.length() - ".action".length()), parameters);
			} else if (path.startsWith("/plugins/servlet")) {
				HttpServlet servlet = servlets.get(path.substring("/plugins/servlet".length()));
				if (servlet == null) {
					System.out.println("404 no servlet at " + path);
					return;
				}
				servlet.service(request, response);
				System.out.println(response.getContentAsString());
			} else if (path.startsWith("/rest/")) {
				rest(method, path);
			} else {
				System.out.println("404 " + path);
			}
		} finally {
			ActionContext.setContext(null);
		}
	}

	/**
	 * An XWork action: managers injected, request values set through setters, validate,
	 * isPermitted, then the mapped method, then its result's view or redirect.
	 */
	private void action(String name, Map<String, String> parameters) throws Exception {
		Element mapping = actions.get(name);
		if (mapping == null) {
			System.out.println("404 no action " + name);
			return;
		}
		Object action = context.getAutowireCapableBeanFactory().createBean(Class.forName(mapping.getAttribute("class")),
				AutowireCapableBeanFactory.AUTOWIRE_BY_NAME, false);
		injectQualified(action);
		BeanWrapperImpl wrapper = new BeanWrapperImpl(action);
		for (Map.Entry<String, String> parameter : parameters.entrySet()) {
			try {
				wrapper.setPropertyValue(parameter.getKey(), parameter.getValue());
			} catch (org.springframework.beans.BeansException ex) {
				System.out.println("ignored request value " + parameter.getKey() + "=" + parameter.getValue());
			}
		}
		String result;
		action.getClass().getMethod("validate").invoke(action);
		// Only action errors count here, and they give the result name error. XWork's workflow
		// interceptor also counts field errors and then returns the input result.
		if (!((Collection) action.getClass().getMethod("getActionErrors").invoke(action)).isEmpty()) {
			result = "error";
		} else if (!((Boolean) action.getClass().getMethod("isPermitted").invoke(action))) {
			System.out.println("403 not permitted");
			return;
		} else {
			String method = mapping.getAttribute("method");
			result = (String) action.getClass().getMethod(method.isEmpty() ? "execute" : method).invoke(action);
		}
		for (Element view : children(mapping, "result")) {
			if (view.getAttribute("name").equals(result)) {
				String location = view.getTextContent().trim();
				if (view.getAttribute("type").equals("redirect")) {
					System.out.println("redirect: " + expand(location, wrapper));
				} else {
					Map<String, Object> velocity = new HashMap<String, Object>(MacroUtils.defaultVelocityContext());
					velocity.put("action", action);
					System.out.println(VelocityUtils.getRenderedTemplate(location, velocity).trim());
				}
				return;
			}
		}
		System.out.println("result: " + result);
	}

	/** A setter whose parameter names a bean by @Qualifier gets that bean. */
	private void injectQualified(Object action) throws Exception {
		for (Method method : action.getClass().getMethods()) {
			Annotation[][] annotations = method.getParameterAnnotations();
			if (annotations.length == 1) {
				for (Annotation annotation : annotations[0]) {
					if (annotation instanceof Qualifier) {
						method.invoke(action, context.getBean(((Qualifier) annotation).value()));
					}
				}
			}
		}
	}

	private static String expand(String location, BeanWrapperImpl wrapper) {
		// Only plain ${property} names are replaced, each read as a bean property of the action,
		// and a null value becomes empty text. WebWork evaluates ${...} in a redirect location as
		// an OGNL expression, so nested paths or method calls resolve there but throw or stay
		// unresolved here.
		Matcher matcher = Pattern.compile("\\$\\{(\\w+)\\}").matcher(location);
		StringBuffer expanded = new StringBuffer();
		while (matcher.find()) {
			Object value = wrapper.getPropertyValue(matcher.group(1));
			matcher.appendReplacement(expanded, Matcher.quoteReplacement(value == null ? "" : value.toString()));
		}
		matcher.appendTail(expanded);
		return expanded.toString();
	}

	/** A JAX-RS resource method of the plugin's REST package, printed as its status and JSON body. */
	private void rest(String method, String path) throws Exception {
		for (Map.Entry<String, List<Class<?>>> module : restResources.entrySet()) {
			if (!path.startsWith(module.getKey() + "/")) {
				continue;
			}
			String resourcePath = path.substring(module.getKey().length());
			for (Class<?> resource : module.getValue()) {
				String base = resource.getAnnotation(javax.ws.rs.Path.class).value();
				// The first method that matches wins, in the order Class.getMethods returns them,
				// which Java leaves unspecified. JAX-RS instead picks the most specific template,
				// so a literal segment such as /all is preferred over {id}.
				for (Method handler : resource.getMethods()) {
					Map<String, String> values = match(base, handler, method, resourcePath);
					if (values != null) {
						Object[] arguments = new Object[handler.getParameterTypes().length];
						for (int i = 0; i < arguments.length; i++) {
							// Only @PathParam arguments are filled; every other parameter stays
							// null, including @QueryParam, @FormParam, @Context and the request
							// body that JAX-RS would inject. A primitive parameter makes the
							// invoke fail, and that failure is printed as an error line by run.
							for (Annotation annotation : handler.getParameterAnnotations()[i]) {
								if (annotation instanceof PathParam) {
									arguments[i] = values.get(((PathParam) annotation).value());
								}
							}
						}
						Object instance = create(resource.getName(), AutowireCapableBeanFactory.AUTOWIRE_CONSTRUCTOR);
						Response response = (Response) handler.invoke(instance, arguments);
						System.out.println(response.getStatus() + " "
								+ new ObjectMapper().writeValueAsString(response.getEntity()));
						return;
					}
				}
			}
		}
		System.out.println("404 " + path);
	}

	private static Map<String, String> match(String base, Method handler, String method, String path) {
		boolean verb = (method.equals("GET") && handler.isAnnotationPresent(javax.ws.rs.GET.class))
				|| (method.equals("PUT") && handler.isAnnotationPresent(javax.ws.rs.PUT.class))
				|| (method.equals("POST") && handler.isAnnotationPresent(javax.ws.rs.POST.class))
				|| (method.equals("DELETE") && handler.isAnnotationPresent(javax.ws.rs.DELETE.class));
		if (!verb) {
			return null;
		}
		javax.ws.rs.Path sub = handler.getAnnotation(javax.ws.rs.Path.class);
		String template = ("/" + base + "/" + (sub == null ? "" : sub.value())).replaceAll("/+", "/").replaceAll("/$", "");
		List<String> names = new ArrayList<String>();
		Matcher variables = Pattern.compile("\\{(\\w+)\\}").matcher(template);
		while (variables.find()) {
			names.add(variables.group(1));
		}
		// Each {name} becomes one group matching a single non-empty path segment. The {name:
		// regex} form that JAX-RS allows is not recognised here, so such a template does not match
		// as it would under JAX-RS.
		Matcher matcher = Pattern.compile(template.replaceAll("\\{\\w+\\}", "([^/]+)")).matcher(path);
		if (!matcher.matches()) {
			return null;
		}
		Map<String, String> values = new HashMap<String, String>();
		for (int i = 0; i < names.size(); i++) {
			values.put(names.get(i), matcher.group(i + 1));
		}
		return values;
	}

	/** Words split at spaces outside double quotes; the quotes are dropped. */
	static List<String> tokens(String line) {
		List<String> words = new ArrayList<String>();
		StringBuilder word = new StringBuilder();
		boolean quoted = false;
		boolean any = false;
		for (char c : line.toCharArray()) {
			if (c == '"') {
				quoted = !quoted;
				any = true;
			} else if (Character.isWhitespace(c) && !quoted) {
				if (any) {
					words.add(word.toString());
				}
				word.setLength(0);
				any = false;
			} else {
				word.append(c);
				any = true;
			}
		}
		if (any) {
			words.add(word.toString());
		}
		return words;
	}

	private static Map<String, String> options(List<String> words) {
		Map<String, String> options = new TreeMap<String, String>();
		for (String word : words) {
			int equals = word.indexOf('=');
			if (equals > 0) {
				options.put(word.substring(0, equals), word.substring(equals + 1));
			}
		}
		return options;
	}

	private ContentEntityObject content(String id) {
		ContentEntityObject content = pageManager().getById(Long.parseLong(id));
		if (content == null) {
			throw new IllegalArgumentException("no content " + id);
		}
		return content;
	}

	private ConfluenceUser user(String name) {
		ConfluenceUser user = userAccessor().getUserByName(name);
		if (user == null) {
			throw new IllegalArgumentException("no user " + name);
		}
		return user;
	}

	private <T> T bean(Class<T> type, String name) {
		return context.getBean(name, type);
	}

	private PageManager pageManager() {
		return bean(PageManager.class, "pageManager");
	}

	private SpaceManager spaceManager() {
		return bean(SpaceManager.class, "spaceManager");
	}

	private UserAccessor userAccessor() {
		return bean(UserAccessor.class, "userAccessor");
	}

	private EventPublisher eventPublisher() {
		return bean(EventPublisher.class, "eventPublisher");
	}

	public void close() {
		AuthenticatedUserThreadLocal.set(null);
		context.close();
		try {
			felix.stop();
			felix.waitForStop(5000);
		} catch (Exception ex) {
			out.println("error: stopping Felix: " + ex);
		}
	}

	/**
	 * Comala Workflows' part: per-content workflow state, its four services registered in Felix
	 * under their interface names while the plugin is enabled.
	 */
	static class ComalaPlugin implements ApprovalService, StateService, TaskService, WorkflowService {

		private final Map<Long, State> current = new HashMap<Long, State>();

		private final Map<Long, State> published = new HashMap<Long, State>();

		private final List<ServiceRegistration> registrations = new ArrayList<ServiceRegistration>();

		void setRegistered(boolean on, BundleContext bundleContext) {
			for (ServiceRegistration registration : registrations) {
				registration.unregister();
			}
			registrations.clear();
			if (on) {
				for (Class<?> service : new Class<?>[] { ApprovalService.class, StateService.class, TaskService.class,
						WorkflowService.class }) {
					registrations.add(bundleContext.registerService(service.getName(), this, null));
				}
			}
		}

		/** A published state publishes the content's current version. */
		State changeState(ContentEntityObject content, String name, boolean isPublished) {
			State state = new State(name, isPublished, isPublished ? content.getVersion() : null);
			current.put(content.getId(), state);
			if (isPublished) {
				published.put(content.getId(), state);
			}
			return state;
		}

		public State getCurrentState(ContentEntityObject content) {
			return current.get(content.getId());
		}

		public State getPublishedState(ContentEntityObject content) {
			return published.get(content.getId());
		}

		/** Content that has entered any state is under the default workflow. */
		public List<Workflow> getActiveWorkflows(ContentEntityObject content) {
			return current.containsKey(content.getId()) ? Collections.singletonList(new Workflow("default"))
					: Collections.<Workflow>emptyList();
		}

		@Override
		public String toString() {
			return "WorkflowService: " + current.size() + " content in workflow, " + published.size() + " published";
		}
	}

	public static void main(String[] args) throws Exception {
		File home = new File(System.getProperty("confluence.home", "target/standin-home"));
		HostRunner host = new HostRunner(home);
		try {
			java.io.BufferedReader reader = new java.io.BufferedReader(new java.io.InputStreamReader(
					args.length > 0 ? new java.io.FileInputStream(args[0]) : System.in, StandardCharsets.UTF_8));
			for (String line = reader.readLine(); line != null; line = reader.readLine()) {
				host.runAll(Collections.singletonList(line));
			}
		} finally {
			host.close();
		}
	}
}
