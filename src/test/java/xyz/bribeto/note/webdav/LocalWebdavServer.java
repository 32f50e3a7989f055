/*
 * Builds an embedded Tomcat with one root context. Every path in it goes to a writable
 * WebdavServlet over the given directory and requires Basic authentication as the single user, who
 * holds the webdav role. The constructor only configures; start binds the port. url reads the port
 * actually bound, so after constructing with port 0 it is meaningful only once start has run. stop
 * both stops and destroys the server.
 */
package xyz.bribeto.note.webdav;

import org.apache.catalina.Context;
import org.apache.catalina.LifecycleException;
import org.apache.catalina.Wrapper;
import org.apache.catalina.authenticator.BasicAuthenticator;
import org.apache.catalina.servlets.WebdavServlet;
import org.apache.catalina.startup.Tomcat;
import org.apache.catalina.webresources.StandardRoot;
import org.apache.tomcat.util.descriptor.web.LoginConfig;
import org.apache.tomcat.util.descriptor.web.SecurityCollection;
import org.apache.tomcat.util.descriptor.web.SecurityConstraint;

import java.io.File;
import java.nio.file.Files;

/**
 * A WebDAV server on 127.0.0.1: Tomcat's WebdavServlet (writable) serving a directory, behind Basic
 * auth for one user. The tests start it in-process; main starts it by hand:
 * {@code LocalWebdavServer PORT USER PASSWORD DIRECTORY} (port 0 picks a free one).
 */
public class LocalWebdavServer {
    private final Tomcat tomcat = new Tomcat();

    public LocalWebdavServer(int port, String user, String password, File directory) throws Exception {
        // The directory may not exist yet. mkdirs creates it and any parents, and its result is
        // not checked.
        directory.mkdirs();
        // Tomcat's own work files go into a fresh temporary directory, apart from the served data.
        tomcat.setBaseDir(Files.createTempDirectory("tomcat").toString());
        tomcat.setHostname("127.0.0.1");
        tomcat.setPort(port);
        // Binding the connector to the loopback address keeps the server unreachable from other
        // hosts; setHostname only names the virtual host.
        tomcat.getConnector().setProperty("address", "127.0.0.1");
        // addUser and addRole fill Tomcat's in-memory user list. The role name must match the
        // constraint's auth role below, or every request is refused.
        tomcat.addUser(user, password);
        tomcat.addRole(user, "webdav");

        // With an empty context path, the directory is served at the server root.
        Context context = tomcat.addContext("", directory.getAbsolutePath());
        // what was just written is served at once (no cached "not found" for a directory just made)
        StandardRoot resources = new StandardRoot(context);
        resources.setCachingAllowed(false);
        context.setResources(resources);
        Wrapper servlet = Tomcat.addServlet(context, "webdav", new WebdavServlet());
        // With readonly set to false the servlet accepts writing methods such as PUT, MKCOL and
        // DELETE; listings set to true turns on directory listings.
        servlet.addInitParameter("readonly", "false");
        servlet.addInitParameter("listings", "true");
        // Load on startup creates the servlet when the context starts, rather than on the first
        // request.
        servlet.setLoadOnStartup(1);
        context.addServletMappingDecoded("/*", "webdav");

        SecurityCollection everything = new SecurityCollection();
        everything.addPattern("/*");
        SecurityConstraint constraint = new SecurityConstraint();
        constraint.addAuthRole("webdav");
        constraint.addCollection(everything);
        context.addConstraint(constraint);
        context.addSecurityRole("webdav");
        LoginConfig login = new LoginConfig();
        login.setAuthMethod("BASIC");
        login.setRealmName("webdav");
        context.setLoginConfig(login);
        // A context made with addContext gets no authenticator from its login config alone. The
        // BasicAuthenticator valve is what actually checks credentials against the constraint.
        context.getPipeline().addValve(new BasicAuthenticator());
    }

    public LocalWebdavServer start() throws LifecycleException {
        tomcat.start();
        return this;
    }

    /** The server's root URL, e.g. http://127.0.0.1:8080/ */
    public String url() {
        // getLocalPort gives the port actually bound, which differs from the configured one when 0
        // asked for a free port.
        return "http://127.0.0.1:" + tomcat.getConnector().getLocalPort() + "/";
    }

    public void stop() throws LifecycleException {
        tomcat.stop();
        // destroy releases the connector and the other resources after stopping.
        tomcat.destroy();
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 4) {
            System.err.println("usage: LocalWebdavServer PORT USER PASSWORD DIRECTORY");
            // Exits with status 2 when the argument count is wrong.
            System.exit(2);
        }
        LocalWebdavServer server = new LocalWebdavServer(Integer.parseInt(args[0]), args[1], args[2], new File(args[3])).start();
        System.out.println("WebDAV server at " + server.url() + " serving " + new File(args[3]).getAbsolutePath());
        // await blocks the main thread, so the process and the server keep running until it is
        // stopped from outside.
        server.tomcat.getServer().await();
    }
}
