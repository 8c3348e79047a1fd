/*
 * Builds a Spring bean factory from inline XML in which VaultContentBean's toString is replaced by
 * GetCredentialMethodReplacer, set up with objectRefID db1. It then checks that toString returns
 * the vault content read through the local S3 proxy. The application and environment codes come
 * from system properties that are set only around that call.
 */
package com.zalririx.sharedservices.spring;

import static org.junit.Assert.assertEquals;

import com.zalririx.sharedservices.TestSupport;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;
import org.springframework.core.io.ByteArrayResource;

public class GetCredentialMethodReplacerTest {

    /**
     * The replaced-method element makes Spring route the bean's toString calls to the
     * dbPasswordReplacer bean.
     */
    private static final String BEANS = "<beans xmlns=\"http://www.springframework.org/schema/beans\""
            + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://www.springframework.org/schema/beans"
            + " https://www.springframework.org/schema/beans/spring-beans.xsd\">"
            + "<bean id=\"dbPasswordReplacer\" class=\"" + GetCredentialMethodReplacer.class.getName() + "\">"
            + "<property name=\"objectRefID\" value=\"db1\"/></bean>"
            + "<bean id=\"dbPassword\" class=\"" + VaultContentBean.class.getName() + "\">"
            + "<replaced-method name=\"toString\" replacer=\"dbPasswordReplacer\"/></bean></beans>";

    @Test
    public void replacedToStringGivesVaultContent() throws Exception {
        TestSupport.startS3StandIn();
        DefaultListableBeanFactory factory = new DefaultListableBeanFactory();
        new XmlBeanDefinitionReader(factory).loadBeanDefinitions(new ByteArrayResource(BEANS.getBytes(StandardCharsets.UTF_8)));
        // Set after the definitions are loaded and cleared in finally, so the codes exist only
        // while getBean and toString run.
        System.setProperty("APP_CD", "ABC");
        System.setProperty("ENV_CD", "D");
        try {
            assertEquals("s3cr=t!", factory.getBean("dbPassword").toString());
        } finally {
            System.clearProperty("APP_CD");
            System.clearProperty("ENV_CD");
        }
    }
}
