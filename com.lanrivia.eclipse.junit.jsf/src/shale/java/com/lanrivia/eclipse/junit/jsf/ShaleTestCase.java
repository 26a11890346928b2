package com.lanrivia.eclipse.junit.jsf;

import javax.faces.FactoryFinder;
import javax.faces.component.UIViewRoot;
import javax.faces.context.FacesContext;
import javax.faces.context.FacesContextFactory;
import javax.faces.lifecycle.Lifecycle;
import javax.faces.lifecycle.LifecycleFactory;
import javax.faces.render.RenderKitFactory;

import org.apache.shale.test.mock.MockApplicationFactory;
import org.apache.shale.test.mock.MockFacesContextFactory;
import org.apache.shale.test.mock.MockHttpServletRequest;
import org.apache.shale.test.mock.MockHttpServletResponse;
import org.apache.shale.test.mock.MockHttpSession;
import org.apache.shale.test.mock.MockLifecycleFactory;
import org.apache.shale.test.mock.MockRenderKit;
import org.apache.shale.test.mock.MockRenderKitFactory;
import org.apache.shale.test.mock.MockServletContext;

/**
 * The JSF environment in which test generation runs the code of a JSF class: initialize() makes a
 * current FacesContext on the Shale mock objects (servlet context, session, request, response, the
 * JSF factories, an HTML render kit and a view root "/viewId") with this class's loader as the
 * thread's context loader; dispose() releases it and puts the thread's loader back. The JSF test
 * generator runs them before and after each call. It ships in ext/shale-testcase.jar with the Shale
 * mock objects, which the execution classpath gets from the JSF test generation contributor.
 */
public class ShaleTestCase
{
    private static FacesContext facesContext;

    private static ClassLoader previousContextLoader;

    public static void initialize()
    {
        dispose();
        previousContextLoader = Thread.currentThread().getContextClassLoader();
        Thread.currentThread().setContextClassLoader(ShaleTestCase.class.getClassLoader());
        MockServletContext servletContext = new MockServletContext();
        MockHttpSession session = new MockHttpSession();
        session.setServletContext(servletContext);
        MockHttpServletRequest request = new MockHttpServletRequest(session);
        request.setServletContext(servletContext);
        FactoryFinder.releaseFactories();
        FactoryFinder.setFactory(FactoryFinder.APPLICATION_FACTORY, MockApplicationFactory.class.getName());
        FactoryFinder.setFactory(FactoryFinder.FACES_CONTEXT_FACTORY, MockFacesContextFactory.class.getName());
        FactoryFinder.setFactory(FactoryFinder.LIFECYCLE_FACTORY, MockLifecycleFactory.class.getName());
        FactoryFinder.setFactory(FactoryFinder.RENDER_KIT_FACTORY, MockRenderKitFactory.class.getName());
        Lifecycle lifecycle = ((LifecycleFactory) FactoryFinder.getFactory(FactoryFinder.LIFECYCLE_FACTORY))
            .getLifecycle(LifecycleFactory.DEFAULT_LIFECYCLE);
        facesContext = ((FacesContextFactory) FactoryFinder.getFactory(FactoryFinder.FACES_CONTEXT_FACTORY))
            .getFacesContext(servletContext, request, new MockHttpServletResponse(), lifecycle);
        ((RenderKitFactory) FactoryFinder.getFactory(FactoryFinder.RENDER_KIT_FACTORY))
            .addRenderKit(RenderKitFactory.HTML_BASIC_RENDER_KIT, new MockRenderKit());
        UIViewRoot root = new UIViewRoot();
        root.setViewId("/viewId");
        root.setRenderKitId(RenderKitFactory.HTML_BASIC_RENDER_KIT);
        facesContext.setViewRoot(root);
    }

    public static void dispose()
    {
        if (facesContext == null) return;
        facesContext.release();
        facesContext = null;
        FactoryFinder.releaseFactories();
        Thread.currentThread().setContextClassLoader(previousContextLoader);
        previousContextLoader = null;
    }
}
