<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<jsp:include page="/WEB-INF/views/bps/header.jsp"><jsp:param name="title" value="${vacancy.title}"/></jsp:include>
<p><a href="<c:url value='/erm/workflow/vacancies/list'/>"><spring:message code="erm.menu.workflow.vacancies"/></a> | <a href="<c:url value='/erm/workflow/vacancies/print/${vacancy.id}'/>">PDF</a></p>
<h1><c:out value="${vacancy.title}"/></h1>
<p><spring:message code="erm.pages.master.vacancies.type.${vacancy.type}"/>, <c:out value="${vacancy.place}"/>, <c:out value="${vacancy.department.title}"/>;
<spring:message code="erm.pages.master.vacancies.start"/>: <c:choose><c:when test="${vacancy.byAgreement}"><spring:message code="erm.pages.master.vacancies.byAgreement"/></c:when><c:otherwise><fmt:formatDate value="${vacancy.start}" pattern="yyyy-MM-dd"/></c:otherwise></c:choose></p>
<div>${vacancy.introduction}</div><div>${vacancy.responsibility}</div><div>${vacancy.qualification}</div>
<h2><spring:message code="erm.pages.newApplication"/></h2>
<form id="app" class="bps-ajax" method="post" action="<c:url value='/erm/workflow/vacancies/save'/>" enctype="multipart/form-data">
<input type="hidden" name="position" value="${vacancy.id}"><span data-error-for="position"></span>
<table>
<tr><td><spring:message code="erm.pages.title"/></td><td><select name="applicantInfo.title"><option value=""></option><c:forEach var="o" items="${title}"><option value="${o.id}"><c:out value="${o.label}"/></option></c:forEach></select> <span data-error-for="applicantInfo.title"></span></td></tr>
<tr><td><spring:message code="erm.pages.gender"/></td><td><select name="applicantInfo.gender"><option value=""></option><c:forEach var="o" items="${gender}"><option value="${o.id}"><c:out value="${o.label}"/></option></c:forEach></select> <span data-error-for="applicantInfo.gender"></span></td></tr>
<tr><td><spring:message code="erm.pages.workflow.language"/></td><td><select name="applicantInfo.locale"><option value=""></option><c:forEach var="o" items="${langs}"><option value="${o.id}"><c:out value="${o.label}"/></option></c:forEach></select> <span data-error-for="applicantInfo.locale"></span></td></tr>
<c:forEach var="f" items="firstName,secondName,lastName,email,phone,birthday,birthPlace,street,zipCode,place,land">
<tr><td><spring:message code="erm.pages.${f}"/></td><td><input name="applicantInfo.${f}"> <span data-error-for="applicantInfo.${f}"></span></td></tr>
</c:forEach>
<tr><td><spring:message code="erm.pages.agreement"/></td><td><input type="checkbox" name="applicantInfo.agreement" value="true"><input type="hidden" name="_applicantInfo.agreement" value="on"></td></tr>
<c:forEach var="f" items="cv,jobCredentials,certificates,motivation">
<tr><td><spring:message code="erm.pages.${f}"/></td><td><input type="file" name="${f}" multiple></td></tr>
</c:forEach>
</table>
<input type="hidden" name="education"><input type="hidden" name="job">
<h3><spring:message code="erm.pages.workflow.education"/></h3>
<table><tr><c:forEach var="k" items="school,degree,subject,from,to"><th><spring:message code="erm.pages.workflow.${k}"/></th></c:forEach></tr>
<c:forEach begin="1" end="2"><tr data-rec="education"><c:forEach var="k" items="school,degree,subject,from,to"><td><input data-key="${k}"></td></c:forEach></tr></c:forEach></table>
<h3><spring:message code="erm.pages.workflow.jobs"/></h3>
<table><tr><c:forEach var="k" items="company,position,from,to,description"><th><spring:message code="erm.pages.workflow.${k}"/></th></c:forEach></tr>
<c:forEach begin="1" end="2"><tr data-rec="job"><c:forEach var="k" items="company,position,from,to,description"><td><input data-key="${k}"></td></c:forEach></tr></c:forEach></table>
<c:if test="${not empty vacancy.questions}"><h3><spring:message code="erm.pages.questions"/></h3></c:if>
<c:forEach var="q" items="${vacancy.questions}" varStatus="s">
<div data-question="${q.id}"><input type="hidden" name="questionsJson[${s.index}]"><c:out value="${q.text}"/><br>
<c:choose>
<c:when test="${q.type == 'SELECT' || q.type == 'MULTI_SELECT'}"><c:forEach var="a" items="${q.answers}"><label><input type="${q.type == 'SELECT' ? 'radio' : 'checkbox'}" name="q${q.id}" value="${a.id}"> <c:out value="${a.translation}"/></label> </c:forEach></c:when>
<c:otherwise><input data-text type="${q.type == 'DATE' ? 'date' : 'text'}"></c:otherwise>
</c:choose></div>
</c:forEach>
<p><button><spring:message code="erm.pages.workflow.save"/></button></p>
</form>
<script>
/* builds the JSON the handler expects: education/job as maps of records, one questionsJson entry per question */
document.getElementById('app').addEventListener('submit', function () {
	var f = this;
	['education', 'job'].forEach(function (k) {
		var map = {};
		f.querySelectorAll('tr[data-rec="' + k + '"]').forEach(function (row, i) {
			var rec = {}, any = false;
			row.querySelectorAll('input').forEach(function (el) { rec[el.dataset.key] = el.value; any = any || !!el.value; });
			if (any) map[i] = rec;
		});
		f.elements[k].value = JSON.stringify(map);
	});
	f.querySelectorAll('[data-question]').forEach(function (q) {
		var d = {id: +q.dataset.question, answers: [], text: ''};
		q.querySelectorAll('input[name^="q"]:checked').forEach(function (el) { d.answers.push(+el.value); });
		var t = q.querySelector('[data-text]');
		if (t) d.text = t.value;
		q.querySelector('input[type=hidden]').value = JSON.stringify(d);
	});
});
</script>
<jsp:include page="/WEB-INF/views/bps/footer.jsp"/>
