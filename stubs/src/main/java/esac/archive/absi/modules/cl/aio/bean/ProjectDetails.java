/*
 * Stand-in (stubs/) for the ABSI framework's ProjectDetails: the project a request is made for.
 */
package esac.archive.absi.modules.cl.aio.bean;

import java.io.Serializable;

public class ProjectDetails implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String projectName;

    public ProjectDetails(String projectName) {
        this.projectName = projectName;
    }
}
