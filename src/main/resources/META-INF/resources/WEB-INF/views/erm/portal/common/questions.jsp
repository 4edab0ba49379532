<%-- The vacancy's questions: a window of its own, or included into the application form (param embedded). --%>
<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<c:if test="${empty param.embedded}"><!DOCTYPE html><html><head><meta charset="UTF-8"><title><spring:message code="erm.pages.questions"/></title></head><body></c:if>
<c:if test="${not empty questions}"><h3><spring:message code="erm.pages.questions"/></h3></c:if>
<c:forEach items="${questions}" var="q">
<fieldset data-question="${q.id}"><legend><c:out value="${q.text}"/></legend>
<c:choose>
<c:when test="${q.type == 'TEXT'}"><textarea cols="60" rows="3"></textarea></c:when>
<c:when test="${q.type == 'DATE'}"><input type="date"></c:when>
<c:otherwise><c:forEach items="${q.answers}" var="a"><label><input type="${q.type == 'SELECT' ? 'radio' : 'checkbox'}" name="q${q.id}" value="${a.id}"> <c:out value="${a.translation}"/></label><br></c:forEach></c:otherwise>
</c:choose>
</fieldset>
</c:forEach>
<c:if test="${empty param.embedded}"></body></html></c:if>
