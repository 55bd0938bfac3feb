package marker;

import java.util.ArrayList;

/** The markers drawn over one page of the viewer. */
public final class MarkerList {
    public final ArrayList items = new ArrayList();
}
