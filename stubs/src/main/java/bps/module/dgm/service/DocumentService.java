// Stand-in for the host platform (bps.module.dgm): document service bean (the module only injects it).
package bps.module.dgm.service;

import org.springframework.stereotype.Service;

@Service
public class DocumentService {
}
