// Stand-in for the host platform (bps.core): base class of the list filters bound from forms.
package bps.core.repository.filter;

/**
 * A filter form for entities of type T.
 */
public class DBEntityFilter<T> {
}
