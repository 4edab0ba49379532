/*
 * Criteria holder for Question queries that adds free-text search and a question type to the
 * DBEntityFilter base; both start null and have only accessors.
 */
package bps.module.erm.helpers.filter;

import bps.core.repository.filter.DBEntityFilter;
import bps.module.erm.constants.QuestionType;
import bps.module.erm.model.master.Question;

public class QuestionFilter extends DBEntityFilter<Question> {

    private String search;
    private QuestionType type;

    public String getSearch() {
        return search;
    }

    public void setSearch(String search) {
        this.search = search;
    }

    public QuestionType getType() {
        return type;
    }

    public void setType(QuestionType type) {
        this.type = type;
    }
}
