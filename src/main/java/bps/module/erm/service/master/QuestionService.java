/*
 * Declares the question operations: table listing, type and question labels as id/label pairs,
 * saving, loading and deleting questions, and building answered question copies from JSON
 * descriptions.
 */
package bps.module.erm.service.master;

import bps.core.repository.Table;
import bps.core.util.IdLabel;
import bps.module.erm.helpers.filter.QuestionFilter;
import bps.module.erm.model.master.Question;

import java.util.List;

public interface QuestionService {

    void setQuestionsTable(Table<Question> table, QuestionFilter filter);

    List<IdLabel> getQuestionTypes();

    List<IdLabel> getQuestionsLabels();

    void saveQuestion(Question src);

    Question getQuestion(Long id);

    List<Question> createQuestionsFromJson(List<String> json);

    void delete(long id);


}
