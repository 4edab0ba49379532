/*
 * Manages Question entities and their ordered answers through CommonRepository, and builds
 * filled-in copies of stored questions from JSON. Saving parses the question's answer JSON into
 * Answer objects, numbers them and links them back before the save. createQuestionsFromJson parses
 * each description and loads the referenced question with its answers through getQuestion. It
 * copies that question's texts and type and the selected answers as checked answers, adds any free
 * text as one more checked answer, and saves each copy.
 */
package bps.module.erm.service.master;

import static bps.core.repository.common.Condition.anywhere;
import static bps.core.repository.common.Condition.equal;
import static bps.core.repository.common.Condition.isNotNull;
import static bps.core.repository.common.Filter.or;

import bps.core.repository.CommonRepository;
import bps.core.repository.Table;
import bps.core.repository.common.Filter;
import bps.core.repository.common.Join;
import bps.core.util.IdLabel;
import bps.core.util.MessageUtils;
import bps.core.util.StringUtils;
import bps.module.erm.constants.QuestionType;
import bps.module.erm.helpers.filter.QuestionFilter;
import bps.module.erm.model.master.Answer;
import bps.module.erm.model.master.Question;
import bps.module.erm.model.master.QuestionDescription;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.transaction.Transactional;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Service;

@Service
public class QuestionServiceImpl implements QuestionService {

    private final Logger logger = LoggerFactory.getLogger(getClass());

    @Autowired
    private CommonRepository commonRepository;

    @Override
    public void setQuestionsTable(Table<Question> table, QuestionFilter filter) {
    	// Only questions that have a code are listed; the search text matches the code or the text
    	// stored under the upper-cased current language, e.g. EN.
    	String lang = LocaleContextHolder.getLocale().getLanguage().toUpperCase();
        commonRepository.list(Question.class, table,
                new Filter()
                		.join(Join.joinInner("texts", "text")
    							.on(equal("index(text)", lang)))
                		.where(
                		isNotNull("code"),
                        or(anywhere("code", filter.getSearch()).ifNotEmpty(),
                           anywhere("text", filter.getSearch()).ifNotEmpty()
                        ),
                        equal("type", filter.getType()).ifNotEmpty(),
                        equal("deleted", false)
                ));
    }

    @Override
    public void delete(long id) {
        commonRepository.delete(Question.class, id);
    }

    @Override
    public List<IdLabel> getQuestionTypes() {
        List<IdLabel> types = new ArrayList<>();
        for(QuestionType type : QuestionType.values()){
            // The id is the enum name, and the label is the message under
            // erm.pages.master.questions.type followed by that name.
            types.add(new IdLabel(type.name(), MessageUtils.getMessage("erm.pages.master.questions.type."+type.name())));
        }
        return types;
    }

    @Override
    public List<IdLabel> getQuestionsLabels() {
        List<Question> questions = commonRepository.all(Question.class,
                new Filter().where(
                        isNotNull("code"),
                        equal("deleted", false)));
        if(!CollectionUtils.isEmpty(questions)){
            // Each label joins the code and the type name, e.g. code Q1 of type T gives "Q1 (T)";
            // the id is the question id as text.
            return questions
                    .stream()
                    .map(q -> new IdLabel(q.getId().toString(), q.getCode() + " (" + q.getType().name() + ")"))
                    .collect(Collectors.toList());
        }
        return new ArrayList<>();
    }

    @Override
    @Transactional
    public void saveQuestion(Question src) {
       // Answers come from the JSON on the question; a parse failure ends the save, so the stored
       // answers stay.
       List<Answer> answers =  createAnswers(src.getAnswersJSON());
       if(!CollectionUtils.isEmpty(answers)) {
           // Answers are numbered in list order from zero, e.g. three answers get 0, 1 and 2, and
           // each one is linked to the question being saved.
           int index = 0;
           for(Answer answer : answers){
               answer.setQuestion(src);
               answer.setN(index++);
           }
       }
       // A null or empty JSON list leaves the question with an empty answer list.
       src.setAnswers(answers);
       commonRepository.save(src);
    }

    @Override
    public Question getQuestion(Long id) {
        // Loads the question together with its answers relation, which createQuestion then reads
        // through getAnswers.
        return commonRepository.getStateful(Question.class, id, "answers");
    }

    @Override
    @Transactional
    public List<Question> createQuestionsFromJson(List<String> json) {
        // Descriptions that cannot be turned into a question are skipped; if none are left, or the
        // input is null or empty, the result is null rather than an empty list.
        List<Question> questions = new ArrayList<>();
        if(!CollectionUtils.isEmpty(json)) {
            for (String description : json) {
                Question question = createQuestion(description);
                if (question != null) {
                    commonRepository.save(question);
                    questions.add(question);
                }
            }
        }
        return !questions.isEmpty() ? questions : null;
    }

    private List<Answer> createAnswers(List<String> src){

        List<Answer> answers = new ArrayList<>();

        if(!CollectionUtils.isEmpty(src)){

            // The first element is removed, which also changes the caller's list. The remaining
            // strings are joined by List.toString into "[a, b]", so elements that are JSON objects
            // form one JSON array.
            src.remove(0);

            try {

                ObjectMapper mapper = new ObjectMapper();
                answers = mapper.readValue(src.toString(), new TypeReference<List<Answer>>() {
                });
                for(Answer answer : answers){
                    Map<String,String> translations = answer.getTranslations();
                    // Each translation is HTML-unescaped in place, e.g. "&amp;" becomes "&".
                    for(String key : translations.keySet()){
                        String escaped = translations.get(key);
                        translations.put(key, StringEscapeUtils.unescapeHtml4(escaped));
                    }
                }

                return answers;

            }catch (Exception ex){
                logger.error("Error occurred while parsing the answers json string: " + src, ex);
                // Any parse failure is logged with the input and rethrown as an unchecked
                // IllegalArgumentException.
                throw new IllegalArgumentException(ex);
            }

        }

        return answers;
    }

    private Question createQuestion(String description){
        ObjectMapper mapper = new ObjectMapper();
        try{

            List<Answer> answerClones = new ArrayList<>();

            // Each run of CR or LF characters becomes one literal backslash-n escape, e.g. text
            // split by CRLF CRLF is joined with a single escape, so raw line breaks inside JSON
            // strings do not stop parsing.
            QuestionDescription src =  mapper.readValue(description.replaceAll("(\\r|\\n|\\r\\n)+", "\\\\n"),
                    new TypeReference<QuestionDescription>() {
           });

           Question question = getQuestion(src.getId());
           // The copy carries no id and gets its own copy of the texts map, so changes to it leave
           // the stored question's map untouched.
           Question clone = new Question();
           HashMap<String,String> clonedTexts = new HashMap<>(question.getTexts());
           clone.setTexts(clonedTexts);
           clone.setType(question.getType());

           // Clone the answers selected in the description as checked answers
           if(!CollectionUtils.isEmpty(src.getAnswers())){
               List<Answer> answers = question.getAnswers();
               for(Answer answer : answers){
                   // Only answers whose ids are listed in the description are copied, in the
                   // stored answer order; their translations go into a new map, and each copy is
                   // marked checked.
                   if(src.getAnswers().contains(answer.getId())){
                       Answer answerClone = new Answer();
                       HashMap<String,String> clonedTranslations = new HashMap<>(answer.getTranslations());
                       answerClone.setTranslations(clonedTranslations);
                       answerClone.setQuestion(clone);
                       answerClone.setChecked(true);
                       answerClones.add(answerClone);
                   }
               }
           }
           // Free text becomes an additional checked answer
           if(!StringUtils.isEmpty(src.getText())){
               Answer answer = new Answer();
               answer.setQuestion(clone);
               answer.setChecked(true);
               answer.setText(StringEscapeUtils.unescapeHtml4(src.getText()));
               answerClones.add(answer);
           }
           clone.setAnswers(answerClones);
           return clone;
        }catch (Exception ex){ }

        return null;
    }


}
