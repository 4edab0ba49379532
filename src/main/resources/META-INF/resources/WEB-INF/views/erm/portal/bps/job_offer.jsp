<%@ include file="../common/bps_top.jspf" %>
<%@ include file="../common/job_offer.jspf" %>
<jsp:include page="/WEB-INF/views/bps/footer.jsp"/>
