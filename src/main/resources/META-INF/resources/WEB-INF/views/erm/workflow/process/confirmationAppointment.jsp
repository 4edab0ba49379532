<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="stepFields" value="interviewDate,interviewTime,interviewDuration"/>
<%@ include file="top.jspf" %>
<c:forEach var="n" begin="1" end="3"><c:set var="d" value="appointment${n}Date"/><c:set var="t" value="appointment${n}Time"/>
<tr><td><spring:message code="erm.pages.appointment"/>&nbsp;${n}</td><td><fmt:formatDate value="${process[d]}" pattern="yyyy-MM-dd"/>&nbsp;<c:out value="${process[t]}"/><c:if test="${process.appointment eq ('appointment' += n)}"> &#10004;</c:if></td></tr></c:forEach>
<c:if test="${process.noneOfAbove or process.appointment eq 'noneOfAbove'}"><tr><td></td><td><spring:message code="erm.pages.workflow.noneOfAbove"/></td></tr></c:if>
<tr><td><spring:message code="erm.pages.workflow.applicantComment"/></td><td><c:out value="${process.applicantComment}"/></td></tr>
<tr><td><spring:message code="erm.pages.interviewDate"/></td><td><input type="date" name="interviewDate" value="<fmt:formatDate value='${process.interviewDate}' pattern='yyyy-MM-dd'/>"></td></tr>
<tr><td><spring:message code="erm.pages.interviewTime"/></td><td><input type="time" name="interviewTime" value="<c:out value='${process.interviewTime}'/>"></td></tr>
<tr><td><spring:message code="erm.pages.duration"/></td><td><input type="number" step="0.25" name="interviewDuration" value="${process.interviewDuration}"></td></tr>
<%@ include file="bottom.jspf" %>
