/*
 * Loads a Page from a template resource by reusing the private collaborators of Tapestry's
 * PageLoaderImpl through reflection. The constructor reads those collaborators and the private
 * programAssembler method once, and keeps them in final fields. loadPage creates a PageImpl, then
 * createAssembler programs a fresh ComponentAssemblerImpl from the parsed template. The assembled
 * root element then receives the CopyField fields of the caller's component before the page is
 * marked loaded. isRenderPageRequest decides from the request alone whether a page should be
 * rendered.
 */
package org.apache.tapestry5.internal.pageload;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;

import org.apache.tapestry5.internal.parser.ComponentTemplate;
import org.apache.tapestry5.internal.services.ComponentInstantiatorSource;
import org.apache.tapestry5.internal.services.Instantiator;
import org.apache.tapestry5.internal.services.PageLoader;
import org.apache.tapestry5.internal.services.PersistentFieldManager;
import org.apache.tapestry5.internal.services.TemplateParser;
import org.apache.tapestry5.internal.structure.ComponentPageElement;
import org.apache.tapestry5.internal.structure.ComponentPageElementResources;
import org.apache.tapestry5.internal.structure.ComponentPageElementResourcesSource;
import org.apache.tapestry5.internal.structure.Page;
import org.apache.tapestry5.internal.structure.PageImpl;
import org.apache.tapestry5.ioc.Resource;
import org.apache.tapestry5.services.ComponentClassResolver;
import org.apache.tapestry5.services.Request;

public class PageLoadServiceT5_1Impl implements PageLoadService {
	private final PageLoaderImpl internalPageLoader;
	private final ComponentInstantiatorSource internalInstantiatorSource;
	private final TemplateParser internalTemplateParser;
	private final ComponentPageElementResourcesSource internalResourcesSource;
	private final ComponentClassResolver internalComponentClassResolver;
	private final PersistentFieldManager internalPersistentFieldManager;
	private final Method internalProgramAssembler;

	public PageLoadServiceT5_1Impl(
			final PageLoader tapestryPageLoader,
			final TemplateParser templateParser) {
		// The injected PageLoader is a service proxy, so its delegate is unwrapped before reading
		// fields. The assignment fails unless the delegate is a PageLoaderImpl.
		this.internalPageLoader = ReflectionToolkit.getDelegate(tapestryPageLoader);
		// Each name must match a field declared directly on the delegate's class, because getField
		// does not search superclasses; a renamed field fails construction with a
		// RuntimeException.
		this.internalInstantiatorSource = ReflectionToolkit.getField(internalPageLoader,"instantiatorSource");
		this.internalResourcesSource = ReflectionToolkit.getField(internalPageLoader,"resourcesSource");
		this.internalComponentClassResolver = ReflectionToolkit.getField(internalPageLoader,"componentClassResolver");
		this.internalPersistentFieldManager = ReflectionToolkit.getField(internalPageLoader,"persistentFieldManager");
		
		// getMethod takes the first declared method with this name, whatever its parameters; the
		// invoke call in createAssembler relies on it accepting (assembler, template).
		this.internalProgramAssembler = ReflectionToolkit.getMethod(internalPageLoader, "programAssembler");
		this.internalTemplateParser = templateParser;
	}

	@Override
	public Page loadPage(final String name,
			final Resource resource, final Locale locale, final Object coreComponent) {

		Page page = new PageImpl(name, locale, this.internalPersistentFieldManager);

		// The assembler is built for the caller's own component class, so the new root component
		// is of that same class.
		ComponentAssembler assembler = createAssembler(resource, coreComponent
				.getClass().getCanonicalName(), locale);

		ComponentPageElement rootElement = assembler.assembleRootComponent(page);

		//We might need to copy fields from the base class to the assembled root page, still.
		Object newCoreComponent = ReflectionToolkit.getField(rootElement, "coreComponent");

		// This runs after assembly, because the target instance exists only then, and before
		// loaded() is called, so the copied values are in place by that call.
		ReflectionToolkit.copyAnnotatedFields(coreComponent, newCoreComponent, CopyField.class);

		page.setRootElement(rootElement);

		page.loaded();

		return page;
	}


	private ComponentAssembler createAssembler(Resource resource, String rootClassName, Locale locale){
		Instantiator instantiator = internalInstantiatorSource.getInstantiator(rootClassName);
		ComponentTemplate template = internalTemplateParser.parseTemplate(resource);
		ComponentPageElementResources resources = this.internalResourcesSource.get(locale);
		
		ComponentAssembler assembler = new ComponentAssemblerImpl(
				this.internalPageLoader, 
				this.internalInstantiatorSource, 
				this.internalComponentClassResolver, 
				instantiator, 
				resources, 
				locale);
		
		try{
			// Programs the assembler from the parsed template; loadPage calls
			// assembleRootComponent only after this returns.
			internalProgramAssembler.invoke(this.internalPageLoader, assembler, template);
		}catch(InvocationTargetException e){
			// The cause is unwrapped so that the error thrown by programAssembler surfaces, rather
			// than the reflection wrapper.
			throw new RuntimeException(e.getCause());
		}catch(Exception e){
			throw new RuntimeException(e);
		}
	
		return assembler;
	}
	@Override
	public boolean isRenderPageRequest(Request request) {
		// XHR requests never count as page renders, whatever their path.
		if (request.isXHR())
			return false;
		// For example, "/start" gives true, while "/start.grid" or "/start:action" gives false.
		if (!request.getPath().contains(":")&& !request.getPath().contains(".")) {
			return true;
		}
		return false;
	}

}
