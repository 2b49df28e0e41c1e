/*
 * Builds plain http URIs for fixed service endpoints, each from a host and port plus optional
 * query parameters. Every public method passes its own endpoint path to createURI, which puts the
 * parts together with Apache's URIBuilder.
 */
package automation.tests.infra.httpclient;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;

import org.apache.http.client.utils.URIBuilder;
import org.apache.log4j.Logger;

public class UriBuild {

    private static final Logger log =
            Logger.getLogger(UriBuild.class);

    public static URI createCorrespondenceAreaGetURI(
            String ip,
            int port,
            Map<String, String> parameters) throws URISyntaxException {
        log.debug("Build URI for correspondenceArea/ GET request");
        return createURI("http", ip, port, "correspondenceArea/", parameters);
    }

    public static URI createRepList_getRepListGetUri(
            String ip,
            int port,
            Map<String, String> parameters) throws URISyntaxException {
        log.debug("Build URI for repList/getRepList GET request");
        return createURI("http", ip, port, "repList/getRepList", parameters);
    }

    public static URI createCorrespondenceArea_getShumaCasesPerRepresentedGetUri(
            String ip,
            int port,
            Map<String, String> parameters) throws URISyntaxException {
        log.debug("Build URI for correspondenceArea/getShumaCasesPerRepresented GET request");
        return createURI("http", ip, port, "correspondenceArea/getShumaCasesPerRepresented", parameters);
    }

    /**
     * Passes no parameters, since a POST to this endpoint carries its data in the request body and
     * not in the query.
     */
    public static URI createAddress_getMFDataPostURI(
            String ip,
            int port) throws URISyntaxException {
        log.debug("Build URI for address/getMFData POST request");
        return createURI("http", ip, port, "address/getMFData", null);
    }

    /**
     * Sets scheme, host, port and path, then appends one query parameter per map entry in the
     * map's iteration order. URIBuilder encodes the values, and build throws URISyntaxException if
     * the parts do not form a valid URI. The public callers pass an int port, so it is always set
     * here.
     */
    private static URI createURI(
            String scheme,
            String host,
            Integer port,
            String path,
            Map<String, String> parameters) throws URISyntaxException {
        log.debug("Build URI for HTTP request");
        URIBuilder uriBuilder = new URIBuilder();
        uriBuilder.setScheme(scheme).setHost(host);

        if (port != null) {
            uriBuilder.setPort(port);
        }

        uriBuilder.setPath(path);

        if (parameters != null) {
            parameters.forEach(uriBuilder::addParameter);
        }

        return uriBuilder.build();
    }
}
