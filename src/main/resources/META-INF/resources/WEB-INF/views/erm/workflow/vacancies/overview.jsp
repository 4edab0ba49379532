<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt" %>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<spring:message code="erm.menu.workflow.vacancies" var="title"/>
<jsp:include page="/WEB-INF/views/bps/header.jsp"><jsp:param name="title" value="${title}"/></jsp:include>
<h1>${title}</h1>
<form:form modelAttribute="overviewFilter" method="post" action="${pageContext.request.contextPath}/erm/workflow/vacancies/list">
<label><spring:message code="erm.pages.workflow.search"/> <form:input path="search"/></label>
<label><spring:message code="erm.pages.master.vacancies.department"/> <form:select path="department"><form:option value=""/><form:options items="${departments}" itemValue="id" itemLabel="title"/></form:select></label>
<label><spring:message code="erm.pages.workflow.sortBy"/> <form:select path="sortBy" items="${sortItems}" itemValue="id" itemLabel="label"/></label>
<c:if test="${not empty types}"><br><spring:message code="erm.pages.master.vacancies.type"/>: <form:checkboxes path="types" items="${types}" itemValue="id" itemLabel="label"/></c:if>
<button><spring:message code="erm.pages.workflow.filter"/></button>
<a href="<c:url value='/erm/workflow/vacancies/list?reset'/>"><spring:message code="erm.pages.workflow.reset"/></a>
</form:form>
<table border="1">
<tr><th><spring:message code="erm.pages.master.vacancies.title"/></th><th><spring:message code="erm.pages.master.vacancies.type"/></th><th><spring:message code="erm.pages.location"/></th><th><spring:message code="erm.pages.master.vacancies.department"/></th><th><spring:message code="erm.pages.master.vacancies.published"/></th><th></th></tr>
<c:forEach var="v" items="${table_overview.items}">
<tr><td><c:out value="${v.title}"/></td><td><spring:message code="erm.pages.master.vacancies.type.${v.type}"/></td><td><c:out value="${v.place}"/></td><td><c:out value="${v.department.title}"/></td><td><fmt:formatDate value="${v.createdDate}" pattern="yyyy-MM-dd"/></td>
<td><a href="<c:url value='/erm/workflow/vacancies/view/${v.id}'/>"><spring:message code="erm.pages.workflow.view"/></a> <a href="<c:url value='/erm/workflow/vacancies/print/${v.id}'/>">PDF</a></td></tr>
</c:forEach>
</table>
<jsp:include page="/WEB-INF/views/bps/footer.jsp"/>
