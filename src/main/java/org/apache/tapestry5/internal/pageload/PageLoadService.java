package org.apache.tapestry5.internal.pageload;

import java.util.Locale;

import org.apache.tapestry5.internal.structure.Page;
import org.apache.tapestry5.ioc.Resource;
import org.apache.tapestry5.services.Request;

/**
 * Loads pages from a template resource outside the normal page lookup, and decides which incoming
 * requests should render a page rather than trigger an event or serve a file.
 */
public interface PageLoadService {

	/**
	 * Parses a template and loads a new Page based on the template resource.
	 * 
	 * @param name
	 *            the name of the page.
	 * @param resource
	 *            of the template to load
	 * @param locale
	 *            locale of the page
	 * @param coreComponent
	 *            the core component whose {@link CopyField} fields are copied
	 *            to the loaded page's root component.
	 * @return the page
	 */
	Page loadPage(String name, Resource resource, Locale locale,
			Object coreComponent);


	/**
	 * Determines if the request should render a page.
	 * @param request incoming request
	 * @return true if we should render a page, else false
	 */
	boolean isRenderPageRequest(Request request);

}
