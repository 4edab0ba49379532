<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<c:set var="info" value="${form.applicantInfo}"/><c:set var="app" value="/erm/workflow/applications/${form.id}"/>
<c:set var="base" value="${archive ? '/erm/workflow/archive' : '/erm/workflow/applications'}"/>
<jsp:include page="/WEB-INF/views/bps/header.jsp"><jsp:param name="title" value="${info.fullNameWithTitle}"/></jsp:include>
<p><a href="<c:url value='${base}/list'/>"><spring:message code="${archive ? 'erm.menu.workflow.archive' : 'erm.menu.workflow.applications'}"/></a>
| <a href="<c:url value='/erm/workflow/applications/report/${form.id}'/>"><spring:message code="erm.pages.applicationReport"/> (PDF)</a>
| <a href="<c:url value='${app}/download_attachments'/>"><spring:message code="erm.pages.attachments"/> (ZIP)</a>
| <a href="<c:url value='/erm/workflow/applications/get/${form.id}'/>"><spring:message code="erm.pages.workflow.editApplicant"/></a></p>
<h1><c:out value="${info.fullNameWithTitle}"/></h1>
<p><spring:message code="erm.pages.position"/>: <c:out value="${form.position.title}"/>; <spring:message code="erm.pages.status"/>: <spring:message code="erm.pages.status.${form.status}"/>;
<spring:message code="erm.pages.submissionApplication"/>: <fmt:formatDate value="${form.createdAt}" pattern="yyyy-MM-dd HH:mm"/></p>
<table>
<tr><td><spring:message code="erm.pages.gender"/></td><td><c:out value="${info.gender}"/></td></tr>
<tr><td><spring:message code="erm.pages.workflow.language"/></td><td><c:out value="${info.locale}"/></td></tr>
<c:forEach var="f" items="email,phone,birthday,birthPlace,street,zipCode,place,land">
<tr><td><spring:message code="erm.pages.${f}"/></td><td><c:out value="${info[f]}"/></td></tr>
</c:forEach>
<tr><td><spring:message code="erm.pages.agreement"/></td><td><spring:message code="erm.pages.${info.agreement ? 'yes' : 'no'}"/></td></tr>
<c:forEach var="f" items="cv,jobCredentials,certificates,motivation">
<tr><td><spring:message code="erm.pages.${f}"/></td><td><c:forEach var="file" items="${form[f]}"><a href="<c:url value='${app}/file/${file.guid}'/>"><c:out value="${file.name}"/></a> </c:forEach></td></tr>
</c:forEach>
</table>
<c:if test="${not empty form.educationRecords}"><h2><spring:message code="erm.pages.workflow.education"/></h2><table border="1">
<c:forEach var="e" items="${form.educationRecords}"><tr><td><c:out value="${e.school}"/></td><td><c:out value="${e.degree}"/></td><td><c:out value="${e.subject}"/></td><td><c:out value="${e.from} - ${e.to}"/></td></tr></c:forEach></table></c:if>
<c:if test="${not empty form.jobs}"><h2><spring:message code="erm.pages.workflow.jobs"/></h2><table border="1">
<c:forEach var="j" items="${form.jobs}"><tr><td><c:out value="${j.company}"/></td><td><c:out value="${j.position}"/></td><td><c:out value="${j.from} - ${j.to}"/></td><td><c:out value="${j.description}"/></td></tr></c:forEach></table></c:if>
<c:if test="${not empty form.questions}"><h2><spring:message code="erm.pages.questions"/></h2><ol>
<c:forEach var="q" items="${form.questions}"><li><c:out value="${q.text}"/>: <c:forEach var="a" items="${q.answers}"><c:out value="${a.translation}${a.text}"/>; </c:forEach></li></c:forEach></ol></c:if>
<c:forEach var="i" items="${interviews}" varStatus="s"><p><spring:message code="erm.pages.interview"/>&nbsp;${s.count}: <fmt:formatDate value="${i.interviewDate}" pattern="yyyy-MM-dd"/>&nbsp;<c:out value="${i.interviewTime}"/></p></c:forEach>
<h2><spring:message code="erm.pages.workflow.history"/></h2>
<table border="1">
<tr><th><spring:message code="erm.pages.workflow.step"/></th><th><spring:message code="erm.pages.workflow.started"/></th><th><spring:message code="erm.pages.workflow.finished"/></th><th><spring:message code="erm.pages.workflow.manager"/></th><th><spring:message code="erm.pages.workflow.decision"/></th></tr>
<c:forEach var="p" items="${form.processes}">
<tr><td><c:choose><c:when test="${p.activity == 'REACTIVATION'}"><spring:message code="erm.pages.workflow.activity.${p.activity}"/></c:when>
<c:otherwise><a href="<c:url value='${base}/processes/edit/${p.id}'/>"><spring:message code="erm.pages.workflow.activity.${p.activity}"/></a></c:otherwise></c:choose>
<c:if test="${p.rejected}"> (<spring:message code="erm.pages.workflow.cancelled"/>)</c:if><c:if test="${p.answerPanding}"> (<spring:message code="erm.pages.status.ANSWER_PENDING"/>)</c:if></td>
<td><fmt:formatDate value="${p.startDate}" pattern="yyyy-MM-dd HH:mm"/></td><td><fmt:formatDate value="${p.finishDate}" pattern="yyyy-MM-dd HH:mm"/></td>
<td><c:out value="${p.manager.nameLF}"/></td><td><c:if test="${not empty p.decision}"><spring:message code="erm.pages.${p.decision}"/>&nbsp;</c:if><c:out value="${p.reason.text}"/></td></tr>
</c:forEach>
</table>
<c:if test="${manager && form.status != 'RECRUITED'}">
<form method="post" action="<c:url value='/erm/workflow/applications/processes/start/${form.id}'/>">
<input type="hidden" name="id" value="${form.id}">
<c:choose><c:when test="${archive}"><button name="start"><spring:message code="erm.pages.workflow.reactivate"/></button></c:when>
<c:otherwise><button name="start"><spring:message code="erm.pages.workflow.next"/>: <spring:message code="erm.pages.workflow.activity.${form.jobOffered ? 'DECISION_APPLICANT' : activity}"/></button>
<button name="jobOffer"><spring:message code="erm.pages.workflow.activity.JOB_OFFER"/></button>
<button name="reject"><spring:message code="erm.pages.workflow.reject"/></button></c:otherwise></c:choose>
</form>
</c:if>
<jsp:include page="/WEB-INF/views/bps/footer.jsp"/>
