package com.zalririx.sharedservices.jdbc;

import com.zalririx.sharedservices.util.StringUtility;

import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.RefAddr;
import javax.naming.Reference;
import javax.naming.spi.ObjectFactory;
import javax.sql.CommonDataSource;
import javax.sql.ConnectionPoolDataSource;
import javax.sql.DataSource;
import javax.sql.XADataSource;

/**
 * A JNDI ObjectFactory. It builds the vendor's data source from the same Reference, then wraps it
 * so connections take their credentials from the vault.
 */
public class EPVDataSourceFactory implements ObjectFactory {
    // Create our logger object
    private static final Logger LOGGER = Logger.getLogger(EPVDataSourceFactory.class.getName());

    /**
     * Method to create an instance of EPV enabled JDBC data source that wraps the data source
     * created by the vendor factory named in the reference.
     * 
     * @param refObj Reference object generated from a JDNI service provider
     * @param name Name of the object relative to the context
     * @param nameCtx Context in which the name is specified
     * @param env Map of environment variables that may be used to create an object.
     * @return the Vault enabled data source, or null if no vendor factory is configured
     *         or the vendor object is not a supported data source
     * @throws Exception if any problem occurs creating the Object instance
     */
    public Object getObjectInstance(Object refObj, Name name, Context nameCtx, Hashtable env) throws Exception {
        
        // We only know how to deal with JNDI Reference Object from config
        if (refObj instanceof Reference) {
            // typecast the Reference objec to the right format 
            Reference ref = (Reference) refObj;
            
            // Get the user provided Vendor factory class and vault reference
            String vendorFactoryClass = getReferenceValue(ref, "vendorFactoryClass", "");
            // The "password" attribute is used as the vault reference. If it is missing or empty
            // it becomes "", which passes the constructor null check and is later treated as a
            // plain empty password.
            String vaultRef = getReferenceValue(ref, "password", "");
            
            // If vendor factory is set, then create an instance of vendoe factory and wrap that in Vault enabled jdbc factory

            if (!StringUtility.isNullOrEmpty(vendorFactoryClass)) {
                    // Attempt to create an instance
                    ObjectFactory vendorFactory;
                    LOGGER.log(Level.FINEST, "Creating Vendor factory {0}", vendorFactoryClass);
                    // The class needs a public no-argument constructor. ClassNotFoundException,
                    // instantiation errors and ClassCastException all propagate out of this
                    // method.
                    vendorFactory = (ObjectFactory) Class.forName(vendorFactoryClass).newInstance();
                    // The whole Reference is passed on, so the vendor factory also sees the
                    // vendorFactoryClass and password attributes. A null result falls through to
                    // the final return.
                    CommonDataSource instance = (CommonDataSource) vendorFactory.getObjectInstance(refObj, name, nameCtx, env);
                    
                 // The following wrapper Vault enabled DataSource implementation will ensure that DS will be aware of getting database connection from Vault
                    if (instance instanceof XADataSource) {
                        // The order of checks matters: an object implementing several of these
                        // interfaces gets the first matching wrapper, XA before pooled before
                        // plain.
                        return new EPVXADataSource((XADataSource) instance, vaultRef);
                    }
                    else if (instance instanceof ConnectionPoolDataSource) {
                        return new EPVPoolDataSource((ConnectionPoolDataSource) instance, vaultRef);
                    }
                    else if (instance instanceof DataSource) {
                        return new EPVDataSource((DataSource) instance, vaultRef);
                    }
            }
        }
        // Under the ObjectFactory contract, returning null signals that this factory cannot create
        // the object.
        return null;
    }
    
    /**
     * Utility method to derive the value of a Reference object pair, or give a default value if it does not exist.
     * @param ref  A Reference object
     * @param key  The name of the value pair
     * @param defaultValue  The default value if the reference pair does not exist
     * @return the Reference pair contents, or the default value if none exist
     */
    private static String getReferenceValue(Reference ref, String key, String defaultValue) {
        // Look up the address for the key; use it only if it has non-empty content
        RefAddr result;
        // Content is compared through toString, and an empty string counts as absent, so it also
        // yields the default.
        if ((result = ref.get(key)) != null && result.getContent() != null && result.getContent().toString().length() > 0) {
            return result.getContent().toString();
        }
        else {
            return defaultValue;
        }
    }

}
