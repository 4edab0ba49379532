/*
 * Keeps a per-process edit lock in a Guava cache that maps process id to editing user, with each
 * entry expiring one minute after its last write. tryAcquire puts the requester in only when no
 * entry exists, and rewrites the entry on success to restart the minute. release removes the entry
 * only for its holder, while currentEditor peeks without creating one.
 */
package bps.module.erm.controller.workflow;

import bps.module.admin.model.User;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

class RecruitingProcessEditLock {

	/**
	 * Expiry counts from the last write, so getIfPresent reads do not keep a lock alive; only the
	 * put in tryAcquire does.
	 */
	private final Cache<Long, User> processEditorProvider = CacheBuilder.newBuilder()
			.expireAfterWrite(1, TimeUnit.MINUTES)
			.build();

	boolean tryAcquire(long processId, User requester) {
		try {
			if (requester == null) {
				return false;
			}

			// Guava loads a key once for concurrent callers, so two requesters racing on a free id
			// both see the same stored user, and only one of them succeeds.
			User currentEditor = processEditorProvider.get(processId, () -> requester);
			boolean success = requester.equals(currentEditor);
			if (success) {
				// requester already present or new requester became editor; need to extend validity
				processEditorProvider.put(processId, requester);
			}

			return success;
		} catch (ExecutionException e) {
			throw new IllegalStateException("Server error: unable to acquire lock for process " + processId + ": " + e.getMessage());
		}
	}

	boolean release(long processId, User requester) {
		User currentEditor = processEditorProvider.getIfPresent(processId);
		// A null requester, or any user other than the holder, cannot remove the entry.
		if (requester != null && requester.equals(currentEditor)) {
			processEditorProvider.invalidate(processId);
			return true;
		} else {
			return false;
		}
	}

	User currentEditor(long processId) {
		return processEditorProvider.getIfPresent(processId);
	}
}
