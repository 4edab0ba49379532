// Stand-in for the host platform (bps.module.admin): file repository bean (the module only injects it).
package bps.module.admin.repository;

import org.springframework.stereotype.Repository;

@Repository
public class BPSFileRepository {
}
