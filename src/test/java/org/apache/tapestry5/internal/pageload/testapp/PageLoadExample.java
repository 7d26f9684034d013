/*
 * Starts the test application, builds the page-load service from its registry and renders loaded
 * pages to a string; the test and main share these helpers. main runs the steps in order: start,
 * build, load, render, classify paths, and it always shuts down last.
 */
package org.apache.tapestry5.internal.pageload.testapp;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Locale;

import org.apache.tapestry5.internal.pageload.PageLoadService;
import org.apache.tapestry5.internal.pageload.PageLoadServiceT5_1Impl;
import org.apache.tapestry5.internal.pageload.testapp.pages.Index;
import org.apache.tapestry5.internal.services.MarkupWriterImpl;
import org.apache.tapestry5.internal.services.RenderQueueImpl;
import org.apache.tapestry5.internal.structure.Page;
import org.apache.tapestry5.internal.test.TestableRequestImpl;
import org.apache.tapestry5.ioc.internal.util.ClasspathResource;
import org.apache.tapestry5.services.ComponentClassResolver;
import org.apache.tapestry5.test.PageTester;
import org.slf4j.LoggerFactory;

/**
 * Example application: loads the template file named by the first argument with an Index core
 * component whose message is the second argument, prints the rendered markup, then prints whether
 * each remaining argument, taken as a request path, renders a page.
 */
public class PageLoadExample {

	public static PageTester startApplication() {
		return new PageTester(PageLoadExample.class.getPackage().getName(), "app");
	}

	/**
	 * Has the registry build the service. Tapestry registers the page packages for class
	 * transformation when the resolver is first used, so it is used once before any loadPage.
	 */
	public static PageLoadService buildService(PageTester tester) {
		tester.getService(ComponentClassResolver.class).isPageName("Index");
		// autobuild constructs the implementation with its dependencies injected from the
		// registry.
		return tester.getRegistry().autobuild(PageLoadServiceT5_1Impl.class);
	}

	public static String render(Page page) {
		// The root element is pushed onto an empty queue, and running the queue writes everything
		// it renders into a fresh writer, whose text is returned.
		RenderQueueImpl queue = new RenderQueueImpl(LoggerFactory.getLogger(PageLoadExample.class));
		queue.push(page.getRootElement());
		MarkupWriterImpl writer = new MarkupWriterImpl();
		queue.run(writer);
		return writer.toString();
	}

	public static void main(String[] args) throws Exception {
		// Making the path absolute keeps getParentFile non-null for a bare name such as "x.tml",
		// so the class loader below can be rooted at its directory.
		File template = new File(args[0]).getAbsoluteFile();
		Index core = new Index();
		core.setMessage(args[1]);
		PageTester tester = startApplication();
		try {
			PageLoadService service = buildService(tester);
			// A class loader rooted at the template's directory lets the resource resolve the bare
			// file name.
			ClassLoader folder = new URLClassLoader(new URL[] { template.getParentFile().toURI().toURL() });
			Page page = service.loadPage("Example", new ClasspathResource(folder, template.getName()),
					Locale.ENGLISH, core);
			System.out.println(render(page));
			// Each argument after the first two prints as the path followed by true or false; for
			// example, "/index:action" prints false.
			for (int i = 2; i < args.length; i++) {
				System.out.println(args[i] + " " + service.isRenderPageRequest(new TestableRequestImpl().setPath(args[i])));
			}
		} finally {
			tester.shutdown();
		}
	}
}
