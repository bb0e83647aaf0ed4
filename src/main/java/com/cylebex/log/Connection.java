/*
 * Opens a UNO connection to an office process over a socket and bridges it with the urp protocol.
 * Through that bridge it obtains the remote service manager, its default context, a Desktop and a
 * component loader. connect must succeed before getComponentLoader returns anything but null, and
 * closeDocument later disposes the bridge it built. The static helpers build PropertyValue arrays
 * for loading documents and dispose remote components, logging and swallowing failures.
 */
package com.cylebex.log;

import com.cylebex.AppException;
import com.sun.star.beans.PropertyValue;
import com.sun.star.beans.XPropertySet;
import com.sun.star.bridge.XBridge;
import com.sun.star.bridge.XBridgeFactory;
import com.sun.star.comp.helper.Bootstrap;
import com.sun.star.connection.XConnection;
import com.sun.star.connection.XConnector;
import com.sun.star.frame.XComponentLoader;
import com.sun.star.lang.XComponent;
import com.sun.star.lang.XMultiComponentFactory;
import com.sun.star.lang.XMultiServiceFactory;
import com.sun.star.uno.UnoRuntime;
import com.sun.star.uno.XComponentContext;

public final class Connection {
    private XMultiServiceFactory serviceFactory = null;
    private XMultiComponentFactory componentFactory = null;
    private XComponentContext componentContext = null;
    private XBridge bridge = null;
    private XComponentLoader componentLoader = null;
    private String host;
    private String port;
    private Object desktop;
    private int connectAttempts = 0;

    private int restartCount = 0;
    private OfficeInstance process = null;

    /*****************************************************************
     This method is responsible for converting
     the input arguments into property values. They are needed
     to load the office document.

     @return PropertyValue[] converted the input arguments.
     ***************************************************************/
    public static PropertyValue[] toPropertyValues(String names[], Object values[]) {
        // Pairs names[i] with values[i]; values must be at least as long as names, extra values
        // are ignored, and an empty names array gives an empty result. For example, names
        // {"Hidden"} and values {Boolean.TRUE} give one property Hidden=true.
        int len = names.length;
        PropertyValue properties[] = new PropertyValue[len];
        for (int i = 0; i < len; i++) {
            properties[i] = new PropertyValue();
            properties[i].Name = names[i];
            properties[i].Value = values[i];
        }
        return properties;
    }

    /*****************************************************************
     This method is responsible for
     connecting to OpenOffice.org.
     ***************************************************************/
    public final void connect(String host, String port, String source, String tag) {
        this.host = host;
        this.port = port;
        try {
            // The local bootstrap context is needed only to create the connector and bridge
            // factory; it is replaced below by the remote office's DefaultContext.
            componentContext = Bootstrap.createInitialComponentContext(null);
            if (componentContext == null) {
                throw new AppException("Bootstrap.createInitialComponentContext has failed.", 1);
            }

            // create a connector, so that it can contact the office
            Object connector = componentContext.getServiceManager().createInstanceWithContext("com.sun.star.connection.Connector", componentContext);
            XConnector xconnector = UnoRuntime.queryInterface(XConnector.class, connector);

            // With host localhost and port 2002 this gives socket,host=localhost,port=2002, the
            // same host and port form the pool's acceptor strings use.
            String connection = "socket,host=" + this.host + ",port=" + this.port;

            XConnection odcConnection = null;
            if ((odcConnection = xconnector.connect(connection)) == null) {
                throw new AppException("xConnector.connect returned null; host=" + this.host + " port=" + this.port, 1);
            }

            // create a bridge that needs the connection (a protocol has to be specified!)
            Object bridgeFactory = componentContext.getServiceManager().createInstanceWithContext("com.sun.star.bridge.BridgeFactory", componentContext);
            XBridgeFactory xBridgeFactory = UnoRuntime.queryInterface(XBridgeFactory.class, bridgeFactory);
            if (xBridgeFactory == null) {
                throw new AppException("Unable to query XBridgeFactory interface.", 1);
            }

            // create a nameless bridge over the connection using the urp protocol
            bridge = xBridgeFactory.createBridge("", "urp", odcConnection, null);
            if (bridge == null) {
                throw new AppException("Unable to create bridge component.", 1);
            }
            Logger.logOdcInfoTagged("requesting ODC instance for the source: " + source, tag);

            // The requested name carries the source and tag, e.g. StarOffice.ServiceManager
            // /tmp/a.odt r1.
            Object rInitialObject = bridge.getInstance("StarOffice.ServiceManager " + source + " " + tag);
            // An office reached directly (ooserver=) knows only the plain name, and the bridge
            // closes after the miss, so it is built again for the plain name. The proxy takes both.
            if (rInitialObject == null) {
                xconnector = UnoRuntime.queryInterface(XConnector.class, componentContext.getServiceManager().createInstanceWithContext("com.sun.star.connection.Connector", componentContext));
                bridge = xBridgeFactory.createBridge("", "urp", xconnector.connect(connection), null);
                rInitialObject = bridge.getInstance("StarOffice.ServiceManager");
            }
            // The remote factory's DefaultContext replaces the local context, so the Desktop below
            // is created through the office's service manager rather than locally.
            componentFactory = UnoRuntime.queryInterface(XMultiComponentFactory.class, rInitialObject);
            XPropertySet xPropertySet = UnoRuntime.queryInterface(XPropertySet.class, componentFactory);
            Object context = xPropertySet.getPropertyValue("DefaultContext");
            componentContext = UnoRuntime.queryInterface(XComponentContext.class, context);

            // get the service manager and create the desktop
            componentFactory = componentContext.getServiceManager();
            desktop = componentFactory.createInstanceWithContext("com.sun.star.frame.Desktop", componentContext);
            componentLoader = UnoRuntime.queryInterface(XComponentLoader.class, desktop);

            // Set only on the first successful connect; a later connect on the same object keeps
            // the earlier factory.
            if (this.serviceFactory == null) {
                this.serviceFactory = UnoRuntime.queryInterface(XMultiServiceFactory.class, componentFactory);
            }

        } catch (Exception e) {
            // Every failure, including the AppExceptions thrown above, is logged with the source
            // path and rethrown as one AppException that keeps the original as its cause.
            Logger.logErrorExceptionTagged("Unable to initialize connection; host=" + this.host + ", port=" + this.port + " sourceFilePath: " + source, e, tag);
            throw new AppException("Unable to initialize connection; host=" + this.host + ", port=" + this.port, 1, e);

        }
    }

    /**
     * Dispose the document from memory.
     */
    public static void disposeDocument(Object document, String sourceFilePath, String tag) {
        // Returning on null makes a repeated closeDocument, after bridge was set to null, a silent
        // no-op.
        if (document == null) {
            return;
        }
        try {
            Logger.logOdcInfoTagged("disposing document: " + sourceFilePath, tag);
            // An object without XComponent yields null here and is only logged as already
            // disposed; exceptions from dispose are logged, never rethrown.
            XComponent component = UnoRuntime.queryInterface(XComponent.class, document);
            if (null != component) {
                component.dispose();
                Logger.logOdcInfoTagged("disposed document: " + sourceFilePath, tag);
            } else {
                Logger.logOdcInfoTagged("document has been already disposed: " + sourceFilePath, tag);
            }

        } catch (Exception e) {
            Logger.logOdcInfoExceptionTagged("exception while disposing document: " + sourceFilePath, e, tag);
        }
    }

    /**
     * Disposes the bridge of this connection.
     */
    public final void closeDocument(String fullPath, String tag) {
        try {
            Logger.logOdcInfoTagged("closing connected document: " + fullPath, tag);
            // Passes the bridge itself rather than a document; clearing the field afterwards makes
            // later calls do nothing.
            disposeDocument(bridge, fullPath, tag);
            Logger.logOdcInfoTagged("closed connected document: " + fullPath, tag);
            bridge = null;
        } catch (Exception e) {
            Logger.logOdcInfoTagged("exception in connected document while closing document: " + fullPath, tag);
        }
    }

    /*****************************************************************

     @return XComponentLoader current component loader.
     ***************************************************************/
    public final XComponentLoader getComponentLoader() {
        // Null until connect has reached the Desktop step.
        return this.componentLoader;
    }
}
