/*
 * Tests the page-load service against one application registry that is started before all tests
 * and shut down after them, since the service is built from that registry. Each test loads a
 * template from this package's classpath folder with an Index core component, and then checks one
 * of three things: the rendered markup, how request paths are classified, or how failures are
 * reported.
 */
package org.apache.tapestry5.internal.pageload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Locale;

import org.apache.tapestry5.internal.pageload.testapp.PageLoadExample;
import org.apache.tapestry5.internal.pageload.testapp.pages.Index;
import org.apache.tapestry5.internal.structure.Page;
import org.apache.tapestry5.internal.test.TestableRequestImpl;
import org.apache.tapestry5.ioc.internal.util.ClasspathResource;
import org.apache.tapestry5.ioc.internal.util.TapestryException;
import org.apache.tapestry5.services.Request;
import org.apache.tapestry5.test.PageTester;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class PageLoadServiceT5_1ImplTest {
	private static PageTester tester;
	private static PageLoadService service;

	@BeforeClass
	public static void startRegistry() {
		tester = PageLoadExample.startApplication();
		service = PageLoadExample.buildService(tester);
	}

	@AfterClass
	public static void stopRegistry() {
		tester.shutdown();
	}

	private static Page load(String template) {
		Index core = new Index();
		core.setMessage("hello");
		core.setNote("not copied");
		return service.loadPage("Loaded", new ClasspathResource("org/apache/tapestry5/internal/pageload/" + template),
				Locale.ENGLISH, core);
	}

	@Test
	public void loadPageRendersTheTemplateWithOnlyTheCopyFieldValue() {
		// The expected markup contains "hello" but not "not copied", so only the annotated field
		// may reach the loaded page.
		assertEquals("<div>Loaded hello|</div>", PageLoadExample.render(load("loaded.tml")));
	}

	private static Request request(String path) {
		return new TestableRequestImpl().setPath(path);
	}

	@Test
	public void isRenderPageRequestAcceptsOnlyPlainPagePaths() {
		assertTrue(service.isRenderPageRequest(request("/index")));
		// The colon marks an event path, and the asset path is not a page, so both must be
		// rejected.
		assertFalse(service.isRenderPageRequest(request("/index:action")));
		assertFalse(service.isRenderPageRequest(request("/assets/app.js")));
		// The anonymous subclass makes the same plain path an XHR request, and that must also be
		// rejected.
		assertFalse(service.isRenderPageRequest(new TestableRequestImpl() {
			@Override
			public boolean isXHR() {
				return true;
			}
		}.setPath("/index")));
	}

	@Test
	public void failuresEndInRuntimeExceptions() {
		Index index = new Index();
		for (Runnable failing : new Runnable[] {
				() -> ReflectionToolkit.getField(index, "missing"),
				() -> ReflectionToolkit.getMethod(index, "missing"),
				() -> ReflectionToolkit.getDelegate(index) }) {
			try {
				failing.run();
				// fail throws an AssertionError, which is not a RuntimeException, so the catch
				// below cannot hide a lookup that did not throw.
				fail();
			} catch (RuntimeException expected) {
			}
		}
		try {
			load("broken.tml");
			fail();
		} catch (RuntimeException e) {
			// The exact class must match, so a subclass of TapestryException fails the test; a
			// missing cause fails it with a NullPointerException.
			assertEquals(TapestryException.class, e.getCause().getClass());
		}
	}
}
