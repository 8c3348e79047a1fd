/*
 * Runs GetCredentialTask the way an Ant build would. Each test writes a one-target build file into
 * a temporary folder, configures a Project from it and executes the target. It then checks either
 * the Ant property set from the vault or the BuildException raised. A successful run leaves APP_CD
 * in the system properties, so an @After hook clears both codes between tests.
 */
package com.zalririx.sharedservices.evas.ant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zalririx.sharedservices.TestSupport;
import com.zalririx.sharedservices.evas.exception.ServiceException;
import com.zalririx.sharedservices.evas.vault.constants.VaultMessage;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GetCredentialTaskTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void startStandIn() throws Exception {
        TestSupport.startS3StandIn();
    }

    /**
     * Without this, the APP_CD left by a successful run would stay set for the next test and could
     * stand in for a missing appCd attribute.
     */
    @After
    public void clearCodes() {
        System.clearProperty("APP_CD");
        System.clearProperty("ENV_CD");
    }

    /** Runs the task as a build file declares it and returns the project. */
    private Project build(String attributes) throws Exception {
        // The task is declared by class name through taskdef, so Ant creates it and sets each XML
        // attribute on it by reflection.
        File buildFile = new File(folder.getRoot(), "build.xml");
        Files.write(buildFile.toPath(), ("<project name=\"app\" default=\"credentials\">"
                + "<taskdef name=\"getCredential\" classname=\"" + GetCredentialTask.class.getName() + "\"/>"
                + "<target name=\"credentials\"><getCredential " + attributes + "/></target></project>")
                .getBytes(StandardCharsets.UTF_8));
        Project project = new Project();
        project.init();
        ProjectHelper.configureProject(project, buildFile);
        // Any failure of the task surfaces here as a BuildException, which buildError catches.
        project.executeTarget("credentials");
        return project;
    }

    private BuildException buildError(String attributes) throws Exception {
        try {
            build(attributes);
        } catch (BuildException e) {
            return e;
        }
        // Reaching this line means the build passed, so the error case under test never happened.
        throw new AssertionError("the build passed with " + attributes);
    }

    @Test
    public void setsPropertyToVaultContent() throws Exception {
        Project project = build("objectRefID=\"db1\" appCd=\"ABC\" envCd=\"D\" property=\"db.password\"");

        assertEquals("s3cr=t!", project.getProperty("db.password"));
        // Besides the Ant property, the task publishes the application code as a system property.
        assertEquals("ABC", System.getProperty("APP_CD"));
    }

    @Test
    public void errorPaths() throws Exception {
        assertEquals("Must set property attribute objectRefID.",
                buildError("appCd=\"ABC\" envCd=\"D\" property=\"p\"").getMessage());
        // A missing envCd yields the message template as it stands, with nothing filled in.
        assertEquals(VaultMessage.MSG_ANT_PROP_MISSING.getTemplate(),
                buildError("objectRefID=\"db1\" appCd=\"ABC\" property=\"p\"").getMessage());
        BuildException unknown = buildError("objectRefID=\"unknown\" appCd=\"ABC\" envCd=\"D\" property=\"p\"");
        assertEquals("Could not get the password from the vault for [unknown]", unknown.getMessage());
        // The vault failure is kept as the cause, so the ServiceException is not lost behind the
        // Ant message.
        assertTrue(unknown.getCause() instanceof ServiceException);
    }
}
