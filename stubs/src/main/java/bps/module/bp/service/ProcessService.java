// Stand-in for the host platform (bps.module.bp): stores a started business process instead of running it.
package bps.module.bp.service;

import bps.core.repository.CommonRepository;
import bps.module.admin.model.User;
import bps.module.bp.model.Process;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ProcessService {

	private static final Logger log = LoggerFactory.getLogger(ProcessService.class);

	@Autowired
	private CommonRepository commonRepository;

	public void startProcess(Process process, User owner, Map<String, Object> params, String status) {
		process.setOwner(owner);
		process.setTitle((String) params.get("title"));
		process.setStatus(status);
		commonRepository.save(process);
		log.info("Process {} started: {} ({})", process.getId(), process.getTitle(), status);
	}
}
